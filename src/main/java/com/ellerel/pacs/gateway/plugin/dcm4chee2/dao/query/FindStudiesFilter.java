/*
 * Holds a JPQL where-clause fragment together with the named parameter values that go with its
 * placeholders.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import java.util.Map;

import lombok.Getter;

@Getter
public class FindStudiesFilter
{
    private final String whereClause;
    private final Map<String, Object> parameters;

    public FindStudiesFilter(String whereClause, Map<String, Object> parameters)
    {
        this.whereClause = whereClause;
        this.parameters = parameters;
    }
}

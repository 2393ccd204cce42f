/*
 * Carries a complete JPQL string and its named parameters from FindStudiesQueryBuilder to PacsDao,
 * which binds each entry by name.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import java.util.Map;

import lombok.Getter;

@Getter
public class FindStudiesQuery
{
    private final String jpql;
    private final Map<String, Object> parameters;

    public FindStudiesQuery(String jpql, Map<String, Object> parameters)
    {
        this.jpql = jpql;
        this.parameters = parameters;
    }

    /**
     * Used in PacsDao's debug log, and includes the parameter values.
     */
    @Override
    public String toString()
    {
        return "{" +
            "jpql='" + jpql + '\'' +
            ", parameters=" + parameters +
            '}';
    }
}

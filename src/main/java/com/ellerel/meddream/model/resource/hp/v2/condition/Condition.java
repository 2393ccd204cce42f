package com.ellerel.meddream.model.resource.hp.v2.condition;

import com.ellerel.meddream.model.resource.hp.validation.constraint.ConditionRules;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rules (or nested conditions) joined by "and"/"or" operators: [rule, "and", rule, ...].
 */
@ConditionRules
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class Condition {

    private String id;

    private List<Object> rules = new ArrayList<>();

    public static class Builder {

        private final Condition condition;

        public Builder(String id) {
            condition = new Condition();
            condition.id = id;
        }

        public Builder addRule(Object rule) {
            condition.rules.add(rule);
            return this;
        }

        public Condition build() {
            return condition;
        }
    }
}

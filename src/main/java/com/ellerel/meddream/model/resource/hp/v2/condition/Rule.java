package com.ellerel.meddream.model.resource.hp.v2.condition;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.LinkedHashSet;

/**
 * One test of a condition: the field's value compared by the operator, read from the paths.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class Rule {

    private String id;
    private String field;
    private String value;
    private Operation operator;
    private InputType inputType;
    private LinkedHashSet<String> path = new LinkedHashSet<>();

    public static class Builder {

        private final Rule rule = new Rule();

        public Builder setId(String id) {
            rule.id = id;
            return this;
        }

        public Builder setField(String field) {
            rule.field = field;
            return this;
        }

        public Builder setValue(String value) {
            rule.value = value;
            return this;
        }

        public Builder setOperator(Operation operator) {
            rule.operator = operator;
            return this;
        }

        public Builder setInputType(InputType inputType) {
            rule.inputType = inputType;
            return this;
        }

        public Builder addPath(String path) {
            rule.path.add(path);
            return this;
        }

        public Rule build() {
            return rule;
        }
    }
}

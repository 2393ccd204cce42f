/*
 * Walks a condition's rules list recursively, expecting operands and operators to alternate. Each
 * even index must convert into a nested condition, which is checked by a recursive call on the
 * same context, or into a rule. A rule's operator must suit its input type, and its field and
 * paths must be valid. Each odd index must be the string "and" or "or" and must not end the list.
 * The first failure sets the message and stops the walk.
 */
package com.ellerel.meddream.model.resource.hp.validation.validator;

import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.v2.condition.Operation;
import com.ellerel.meddream.model.resource.hp.v2.condition.Rule;
import com.ellerel.meddream.model.resource.hp.validation.ValidationUtils;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ConditionRules;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ConditionRulesValidator implements ConstraintValidator<ConditionRules, Condition> {

    /**
     * Appended as a second message part so the failing rule or condition can be found by its id.
     */
    private static final String ID_FORMAT = "id: [%s]";

    @Override
    public boolean isValid(Condition value, ConstraintValidatorContext context) {
        // Even positions hold rules or nested conditions, odd positions hold the "and"/"or" operators
        for (int i = 0; i < value.getRules().size(); i++) {
            var item = value.getRules().get(i);
            if (i % 2 == 0) {
                // Conversion to a condition is tried before conversion to a rule, so an item that
                // fits both shapes is validated as a nested condition.
                Optional<Condition> condition = ValidationUtils.convert(item, Condition.class);
                if (condition.isPresent()) {
                    // A failure deep in the nesting returns false straight up through every level
                    // without checking later items.
                    if (!isValid(condition.get(), context)) {
                        return false;
                    }
                } else if (!validateRuleObject(item, context)) {
                    return false;
                }
            } else {
                // An operator in the final slot is a trailing operator. For example [rule, "and"]
                // has size 2, so i = 1 is last and fails, while [rule, "and", rule] passes.
                var lastItem = i == value.getRules().size() - 1;
                if (!isRuleOperatorValid(item, context, lastItem, value.getId())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isRuleOperatorValid(Object item,
                                        ConstraintValidatorContext context,
                                        boolean lastItem,
                                        String conditionId) {
        // The comparison is exact and case-sensitive, so "AND" is rejected. Two operands in a row,
        // such as [rule, rule], fail here because the rule object sits at an odd index.
        boolean supportedRulesOperator = item instanceof String && (item.equals("and") || item.equals("or"));
        if (!supportedRulesOperator) {
            ValidationUtils.setCustomValidationMessage(context,
                                                       context.getDefaultConstraintMessageTemplate(),
                                                       String.format("Expected: [and, or]. Encountered: %s.", item));
            return false;
        } else if (lastItem) {
            ValidationUtils.setCustomValidationMessage(context,
                                                       context.getDefaultConstraintMessageTemplate(),
                                                       "[and, or] must not be the last item in rules.",
                                                       String.format(ID_FORMAT, conditionId));
            return false;
        }
        return true;
    }

    private boolean validateRuleObject(Object item, ConstraintValidatorContext context) {
        Optional<Rule> rule = ValidationUtils.convert(item, Rule.class);
        if (rule.isPresent()) {
            // The single operator is wrapped in a set so the set-based input-type check can be
            // reused.
            LinkedHashSet<Operation> operations = new LinkedHashSet<>(Set.of(rule.get().getOperator()));
            // Checks run in the order operator, field, then paths, and only the first failure is
            // reported.
            if (!ValidationUtils.isOperationsValidByInputType(rule.get().getInputType(), operations)) {
                ValidationUtils.setCustomValidationMessage(context,
                                                           context.getDefaultConstraintMessageTemplate(),
                                                           String.format("Unsupported operator [%s] by inputType [%s].",
                                                                         rule.get().getOperator().name(),
                                                                         rule.get().getInputType().name()),
                                                           String.format(ID_FORMAT, rule.get().getId()));
                return false;
            }
            if (!ValidationUtils.isFieldNameValid(rule.get().getField())) {
                ValidationUtils.setCustomValidationMessage(context,
                                                           context.getDefaultConstraintMessageTemplate(),
                                                           String.format("Invalid field [%s]", rule.get().getField()),
                                                           String.format(ID_FORMAT, rule.get().getId()));
                return false;
            }
            List<String> invalidPaths = ValidationUtils.validatePaths(rule.get().getPath());
            if (!invalidPaths.isEmpty()) {
                ValidationUtils.setCustomValidationMessage(context,
                                                           context.getDefaultConstraintMessageTemplate(),
                                                           String.format("Invalid paths %s", invalidPaths),
                                                           String.format(ID_FORMAT, rule.get().getId()));
                return false;
            }
            return true;
        }
        // Reached when the item converts to neither a condition nor a rule.
        ValidationUtils.setCustomValidationMessage(context,
                                                   context.getDefaultConstraintMessageTemplate(),
                                                   String.format("Unsupported rule object: %s.", item));
        return false;

    }
}

package shadow.org.apache.commons.validator.routines.checkdigit;

import org.apache.commons.validator.routines.checkdigit.CheckDigitException;

/**
 * <p>General Check Digit Routines.</p>
 * <p>
 * This interface allows the use of <i>different</i> check digit routines
 * and provides <i>validation</i> routines to validate a full code.
 * </p>
 */
public interface CheckDigit {

    /**
     * Validate a code including a check digit.
     *
     * @param code The code to validate
     * @return <code>true</code> if the check digit is valid, otherwise <code>false</code>
     */
    boolean isValid(String code);

    /**
     * Calculate the <i>Check Digit</i> for a code.
     *
     * @param code The code to calculate the Check Digit for
     * @return The Check Digit
     * @throws CheckDigitException if <code>code</code> is null, or of zero length
     */
    String calculate(String code) throws CheckDigitException;

}

package shadow.org.apache.commons.validator.routines.checkdigit;

/**
 * Abstract check digit validation implementation.
 */
abstract class AbstractCheckDigit implements CheckDigit {
}

/*
 * Builds dot-separated numeric UIDs capped at 64 characters. Each UID is made of the root, the
 * product id, a digits-only version, the level value, a second-resolution timestamp and a number,
 * followed by random digits that fill the remaining length. The clock and the digit source are
 * injected functions, so tests can fix both, and the two public methods share one generate path.
 * Study UIDs take their number from the timestamp's milliseconds. Other levels take the caller's
 * number and reject STUDY.
 */
package com.ellerel.uid;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public class UIDGenerator {

    private final static DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Supplier<LocalDateTime> dateTimeSupplier;

    private final Function<Integer, String> randomNumberGenerator;

    private final static Pattern randomReplace = Pattern.compile("^0+");

    private final static Pattern productVersionReplace =  Pattern.compile("[\\D]");

    UIDGenerator(Supplier<LocalDateTime> dateTimeSupplier, Function<Integer, String> randomNumberGenerator) {
        this.dateTimeSupplier = dateTimeSupplier;
        this.randomNumberGenerator = randomNumberGenerator;
    }

    public String generateStudyUID(Product product,  String productVersion) {
        var dateTime = dateTimeSupplier.get();
        // The number is getNano() / 1000000, the millisecond part from 0 to 999. For example,
        // 123456789 ns becomes 123.
        return generate(product,productVersion,UIDLevel.STUDY, dateTime.getNano() / 1000000,dateTime);
    }

    public String generateUID(Product product, String productVersion, UIDLevel uidLevel,  int number) {
        if (uidLevel == UIDLevel.STUDY) {
            throw new UIDGeneratorException("This method is not designed for study UIDs, use generateStudyUID instead");
        }
       return generate(product,productVersion,uidLevel,number,dateTimeSupplier.get());
    }

    private String generate(Product product, String productVersion, UIDLevel uidLevel,  int number, LocalDateTime dateTime) {
        // The fixed part always ends with a dot, so a prefix of length n leaves 64 - n random
        // digits; for example, a 50-character prefix gets 14.
        var uid = StaticUIDRegistry.ELLEREL_ROOT_UID + "." + product.id + "." +
                normalizeVersionNumber(productVersion) + "." +
                uidLevel.value + "." + dateTime.format(DATE_TIME_FORMATTER) + "." + number + ".";
        // the remaining characters up to the 64-character limit are random digits
        return uid + getRandomNumber(64 - uid.length());
    }

    private String getRandomNumber(int length){
        if(length <= 0){
            throw new UIDGeneratorException("UID components too long, no characters remaining for random part");
        }
       // This loops until the first digit is non-zero. For example, "0071" loses "00" and gets two
       // new digits appended, so a supplier that returns exactly the count asked for keeps the
       // total length.
       var random = randomNumberGenerator.apply(length).trim();
       // strip leading zeros and refill the removed digits until the number no longer starts with 0
       while(random.startsWith("0")){
           random = randomReplace.matcher(random).replaceFirst("");
           random = appendRandomDigits(random,length - random.length());
       }
       return random;
    }

    private String appendRandomDigits(final String random, int size) {
        return random + randomNumberGenerator.apply(size);
    }

    private static String normalizeVersionNumber(String productVersion){
        // Only digits are kept, so "v2.10-rc1" becomes "2101". A version with no digits, such as
        // "beta", is rejected.
        var versionNumber = productVersionReplace.matcher(productVersion).replaceAll("");
        if(versionNumber.isEmpty()){
            throw new UIDGeneratorException("No numbers present in given version number: '"+productVersion+"'");
        }
        // Leading zeros are dropped, so "007" becomes "7". An all-zero version such as "0.0"
        // becomes "00", then "", and is returned as "0".
        versionNumber = randomReplace.matcher(versionNumber).replaceFirst("");
        if(versionNumber.isEmpty()){
            return "0";
        }
        return versionNumber;
    }
}

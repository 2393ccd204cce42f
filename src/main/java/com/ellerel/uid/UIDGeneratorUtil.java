/*
 * Exposes the generator through static methods backed by one shared instance, which is wired to
 * the system clock and a SecureRandom digit source. Because this digit source never returns a
 * leading 0, UIDGenerator's leading-zero loop does not run on its output.
 */
package com.ellerel.uid;

import java.security.SecureRandom;
import java.time.LocalDateTime;

public final class UIDGeneratorUtil {

    private static final UIDGenerator UID_GENERATOR = new UIDGenerator(LocalDateTime::now, UIDGeneratorUtil::getRandomNumber);

    private static final SecureRandom RANDOM = new SecureRandom();

    UIDGeneratorUtil(){
        throw new IllegalStateException("Utility class");
    }

    public static String generateStudyUID(Product product, String productVersion) {
        return UID_GENERATOR.generateStudyUID(product,productVersion);
    }

    public static String generateUID(Product product,  String productVersion, UIDLevel uidLevel,  int number) {
      return UID_GENERATOR.generateUID(product,productVersion,uidLevel,number);
    }

    private static String getRandomNumber(int length){
        var builder = new StringBuilder(length);

        // Counts length down to zero and appends one digit from 0 to 9 each time; a 0 is redrawn
        // only while the builder is still empty. A length of 0 returns "".
        while (length-- != 0) {
            int randomNum;
            do {
                randomNum = RANDOM.nextInt(10);
            //skip 0 as the leading digit
            } while (randomNum == 0 && builder.isEmpty());
            builder.append(randomNum);
        }
        return builder.toString();
    }
}

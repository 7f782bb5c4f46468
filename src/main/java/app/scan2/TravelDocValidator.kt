/*
 * Checks scanned strings against fixed length-and-prefix rules, with one stateless object per
 * format, all nested in a sealed base class. Each validator's is-valid method takes a nullable
 * string and returns false for null or empty input. It then tries its branches in order and
 * returns true on the first match. The rules combine exact lengths, Android's
 * TextUtils.isDigitsOnly, startsWith prefix lists and single-character exclusions; two formats use
 * regular expressions. The issuer-number check also runs a Luhn checksum through checkDigitAt and
 * isLuhnValid. No validator keeps state, so calls can be made in any order.
 */
package app.scan2

import android.text.TextUtils

/**
 * Has no members of its own; it only groups the validator objects below under one type.
 */
sealed class TravelDocValidator {

    /**
     * Validates issuer numbers. A valid issuer number is either:
     *   - 15 digit long number that starts with 55 and has a Luhn check digit at index 9 or at index 14
     *   - 9 digit long number that starts with 77
     *   - 12 digit long number that starts with either 40, 41, 42 or 43
     *
     * See https://en.wikipedia.org/wiki/Luhn_algorithm for more details of the algorithm.
     */
    object LuhnNumberValidator : TravelDocValidator() {
        // Return true if the check digit, marked by index, in input matches the remaining digits (mod 10)
        fun checkDigitAt(input: String, index: Int): Boolean {
            // Cuts the check digit out while keeping the other digits in order. For a 15-digit
            // input and index 9, this gives digits 0–8 followed by 10–14. isLuhnValid then appends
            // the removed digit at the right end, where the Luhn weighting leaves it undoubled.
            // index must lie in 0 until input.length, or substring throws.
            val dependents = input.substring(0, index) + input.substring(index + 1);
            val checkDigit = input.substring(index, index + 1);
            return isLuhnValid(dependents, checkDigit)
        }

        // checks if checkDigit makes input valid
        fun isLuhnValid(input: String, checkDigit: String): Boolean {
            // Only the first character of checkDigit is used, so it must hold at least one
            // character.
            val value = input + checkDigit.substring(0, 1);
            var checksum: Int = 0;

            // Walks from the rightmost digit, because doubling depends on the distance from the
            // right end. For 79927398713, the odd-distance digits 1, 8, 3, 2 and 9 become 2, 7, 6,
            // 4 and 9, which sum to 28. The untouched digits sum to 42, so the checksum is 70 and
            // the result is true.
            for (i in value.length - 1 downTo 0) {
                val digitStr: String = value.substring(i, i + 1)
                // A character that does not parse as an Int ends the check with false instead of
                // letting the exception escape.
                var digitInt: Int = try {
                    digitStr.toInt()
                } catch (e: Exception) {
                    return false
                }

                // The loop body runs once when the distance from the right end is odd and never
                // when it is even. Subtracting 9 from a doubled value above 9 equals adding its
                // two digits, so 8 becomes 16 and then 7.
                for (j in 0 until (value.length - 1 - i) % 2) {
                    digitInt *= 2
                    if (digitInt > 9) {
                        digitInt -= 9
                    }
                }
                checksum += digitInt
            }

            return (checksum % 10) == 0
        }

        fun isValidIssuerNumber(issuerNumber: String?): Boolean {
            if (issuerNumber == null || issuerNumber.isEmpty()) {
                return false;
            }

            // Runs before any length test, so the Luhn helpers only ever receive strings that
            // passed the digit check.
            if (!TextUtils.isDigitsOnly(issuerNumber)) {
                return false;
            }

            val len = issuerNumber.length
            // The prefixes 55, 77 and 40–43 cannot overlap, so branch order does not change the
            // result. A digits-only string of any other length or prefix, such as 15 digits
            // starting 77, falls through to false.
            if (issuerNumber.startsWith("55") && len == 15) {
                return checkDigitAt(issuerNumber, 9) || checkDigitAt(issuerNumber, 14);
            } else if (issuerNumber.startsWith("77") && len == 9) {
                // No checksum is computed for this form or for the 12-digit form below.
                return true;
            } else if (len == 12 && (issuerNumber.startsWith("40") || issuerNumber.startsWith("41") || issuerNumber.startsWith("42") || issuerNumber.startsWith("43"))) {
                return true;
            }

            return false;
        }
    }

    object AlphaNumericIdValidator : TravelDocValidator() {
        /**
         * Accepts on the first of four branches: 13 or 14 digits with a listed prefix; a
         * 13-character letter-bearing form; 12 digits starting 2000190; or 13 characters with a
         * listed prefix and no check on the rest.
         */
        fun isValidAlphaNumericId(id: String?): Boolean {
            if (id == null || id.isEmpty()) {
                return false
            }

            val len = id.length;
            if ((len == 13 || len == 14) && TextUtils.isDigitsOnly(id) && (id.startsWith("98") || id.startsWith("99") || id.startsWith("95") ||
                        id.startsWith("10") || id.startsWith("11") || id.startsWith("97") || id.startsWith("1000") || id.startsWith("96") ||
                        id.startsWith("91") || id.startsWith("92"))) {
                return true;
            } else if (len == 13 && !id.startsWith("DD") && !id.startsWith("JY") && (id[1] >= 'A' && id[1] <= 'Z') && id[0] != 'V') {
                return true;
            } else if (len == 12 && TextUtils.isDigitsOnly(id) && (id.startsWith("2000190"))) {
                return true;
            } else if (len == 13 && (id.startsWith("A0000") || id.startsWith("00") || id.startsWith("SA") || id.startsWith("pq") || id.startsWith("pa") || id.startsWith("ph") ||
                        id.startsWith("PH") || id.startsWith("PQ") || id.startsWith("sa") || id.startsWith("sb"))) {
                return true;
            } else {
                return false;
            }
        }
    }

    object NumberPrefixValidator : TravelDocValidator() {
        fun isValidNumberPrefix(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false;
            }

            val t = inputString.length;

            // Some prefixes require that the next digit not be a given value, compared as
            // one-character substrings. 401, 770 and 220 need a fourth digit other than 0, 7700
            // needs a fifth other than 0, and 400 needs a fourth other than 9. The clauses are
            // OR-ed, so a later prefix can still accept: 401078091234 fails the 401 clause on its
            // 0 but passes through 40107809.
            if (t == 12 && TextUtils.isDigitsOnly(inputString) &&
                ((inputString.startsWith("401") && inputString.substring(3, 4) != "0") ||
                (inputString.startsWith("221") || inputString.startsWith("888") || inputString.startsWith("588") || inputString.startsWith("229") || inputString.startsWith("11001") ||
                inputString.startsWith("336")) ||
                    (inputString.startsWith("7700") && inputString.substring(4, 5) != "0") ||
                    (inputString.startsWith("770") && inputString.substring(3, 4) != "0") ||
                    (inputString.startsWith("968") || inputString.startsWith("688") || inputString.startsWith("40107809") || inputString.startsWith("4010714")) ||
                    (inputString.startsWith("220") && inputString.substring(3, 4) != "0") ||
                    (inputString.startsWith("402") || inputString.startsWith("40000") || inputString.startsWith("22600") || inputString.startsWith("40107808") ||
                            inputString.startsWith("4010713") || inputString.startsWith("335") || inputString.startsWith("868") || inputString.startsWith("227") ||
                            inputString.startsWith("118")) ||
                    (inputString.startsWith("400") && inputString.substring(3, 4) != "9") ||
                    inputString.startsWith("403"))) {
                return true;
            } else if (t == 13 && TextUtils.isDigitsOnly(inputString) &&
                    ((inputString.startsWith("7700") && inputString.substring(4, 5) != "0") ||
                    (inputString.startsWith("335") || inputString.startsWith("336") || inputString.startsWith("33") || inputString.startsWith("221") || inputString.startsWith("588") ||
                            inputString.startsWith("334") || inputString.startsWith("583") || inputString.startsWith("553") || inputString.startsWith("11000") ||
                            inputString.startsWith("11001")) ||
                    (inputString.startsWith("770") && inputString.substring(3, 4) != "0") ||
                    (inputString.startsWith("888") || inputString.startsWith("401") || inputString.startsWith("402")) ||
                    (inputString.startsWith("77000") && (inputString.substring(5, 6).compareTo("6") > 0)) ||
                    (inputString.startsWith("37") || inputString.startsWith("66") || inputString.startsWith("77")))) {
                // In the 13-digit branch, 77000 needs a sixth digit that compares greater than "6"
                // as a string, meaning 7 to 9. Every 13-digit string starting 77 is still accepted
                // by the plain 77 clause at the end, whatever follows.
                return true;
            } else if (t == 13 && TextUtils.isDigitsOnly(inputString.substring(0, 12)) &&
                                (inputString[12]) >= 'A' && (inputString[12] <= 'Z')) {
                // Reached for 13 characters that failed the digits-only branch. The first 12 must
                // be digits and the last an ASCII capital, so 123456789012K passes and
                // 123456789012k fails.
                return true;
            } else if (t == 15 && TextUtils.isDigitsOnly(inputString) &&
                inputString.startsWith("77")) {
                // 15 digits starting 77; no other 15-character form is accepted here.
                return true;
            } else {
                return false;
            }
        }
    }

    object MixedFormatValidator : TravelDocValidator() {
        fun isValidMixedFormat(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false;
            }

            val t: Int = inputString.length;
            // 200 is accepted unless its fourth digit is 0, and 889 unless its fourth digit is 5.
            // The other prefixes need only the 12-digit length.
            if (t == 12 && TextUtils.isDigitsOnly(inputString) &&
                (inputString.startsWith("81") || inputString.startsWith("82") || inputString.startsWith("700") || (inputString.startsWith("200") && (inputString[3]) != '0') ||
                        (inputString.startsWith("889") && (inputString[3]) != '5') || inputString.startsWith("888") || inputString.startsWith("618") || inputString.startsWith("500") ||
                        inputString.startsWith("578") || inputString.startsWith("80") || inputString.startsWith("710") || inputString.startsWith("600") || inputString.startsWith("100") ||
                        inputString.startsWith("800"))) {
                return true;
            } else if (t == 18 && TextUtils.isDigitsOnly(inputString) &&
                    (inputString.startsWith("88") || inputString.startsWith("600") || inputString.startsWith("99") || inputString.startsWith("800") || inputString.startsWith("80") ||
                            inputString.startsWith("78") || inputString.startsWith("7"))) {
                // The 18-digit list includes the single digit 7, so every 18-digit string
                // beginning with 7 passes.
                return true;
            } else if (t == 12 && TextUtils.isDigitsOnly(inputString.substring(1)) && Regex("^[a-zA-Z]").matches(inputString.substring(0, 1))) {
                return true;
            } else if ((t == 12 || t == 18) && TextUtils.isDigitsOnly(inputString.substring(2)) &&
                    (inputString.startsWith("dd") || inputString.startsWith("DD") || inputString.startsWith("JY"))) {
                // dd, DD or JY followed only by digits, 10 or 16 of them. The prefix match is
                // case-sensitive, so jy or Dd fail here.
                return true;
            } else if (t == 15 && inputString.startsWith("YT") && TextUtils.isDigitsOnly(inputString.substring(2))) {
                return true;
            } else {
                // Last resort for any length, matched against the whole string. The alternatives
                // are YT plus 13 uppercase letters or digits, which includes every string the YT
                // branch above accepts, or one character from the class [D^G] followed by 17
                // digits or by 11 uppercase letters or digits. Lowercase letters never match.
                return Regex("^YT[A-Z0-9]{13}$|^[D^G][0-9]{17}$|^[D^G][A-Z0-9]{11}$").matches(inputString);
            }
        }
    }

    object ThirteenDigitValidator : TravelDocValidator() {
        fun isValidThirteenDigit(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false;
            }

            val t = inputString.length;

            // Any 13-digit string starting 77000 passes whatever its sixth digit, because the
            // plain 77000 clause adds no condition. The index reads are in range because the
            // length is fixed at 13.
            if (t == 13 && TextUtils.isDigitsOnly(inputString) &&
                (inputString.startsWith("38") || inputString.startsWith("31") || inputString.startsWith("39") ||
                        inputString.startsWith("150") || inputString.startsWith("200") || inputString.startsWith("1400") ||
                        (inputString.startsWith("77000") && (inputString.get(5) < '7')) || inputString.startsWith("35") ||
                        inputString.startsWith("16") || inputString.startsWith("12") || inputString.startsWith("13") ||
                        inputString.startsWith("71") || inputString.startsWith("3700") || inputString.startsWith("1500") ||
                        inputString.startsWith("19") || inputString.startsWith("60") || inputString.startsWith("77000") ||
                        inputString.startsWith("1000") || inputString.startsWith("111000") || inputString.startsWith("1700") ||
                        inputString.startsWith("340") || inputString.startsWith("43") || inputString.startsWith("42") ||
                        inputString.startsWith("46") || inputString.startsWith("53")))
            {
                return true;
            } else if ((t == 15 || t == 17) && inputString.startsWith("YD") && TextUtils.isDigitsOnly(inputString.substring(2))) {
                // YD followed by 13 or 15 digits; lowercase yd is not accepted.
                return true;
            } else {
                return false;
            }
        }
    }

    object SeriesPrefixValidator12 : TravelDocValidator() {
        fun isValidSeriesPrefix12(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false;
            }

            val t = inputString.length;
            // 21 and 22 are refused when the third digit is 9, 45 when it is 6 or 7, and 53 when
            // digits three and four are 62, 64, 65 or 66. 5366 is refused when digits five to
            // seven are 417, so 536600000000 passes and 536641700000 fails. For 76, digits three
            // to five must read as 534 to 699, so 765001234567 passes and 767001234567 fails.
            if (t == 12 && TextUtils.isDigitsOnly(inputString) &&
                (inputString.startsWith("49") || inputString.startsWith("54") || inputString.startsWith("63") ||
                        inputString.startsWith("48") || inputString.startsWith("989") ||
                        (inputString.startsWith("21") && (inputString.substring(2, 3) != "9")) ||
                        (inputString.startsWith("22") && (inputString.substring(2, 3) != "9")) ||
                        inputString.startsWith("26") ||
                        (inputString.startsWith("53") && (inputString.substring(2, 4) != "62" && inputString.substring(2, 4) != "64" && inputString.substring(2, 4) != "65" && inputString.substring(2, 4) != "66")) ||
                        (inputString.startsWith("12") || inputString.startsWith("64") || inputString.startsWith("71") || inputString.startsWith("779") || inputString.startsWith("47") || inputString.startsWith("75")) ||
                        (inputString.startsWith("76") && ((inputString.substring(2, 5)).toInt() > 533) && ((inputString.substring(2, 5)).toInt() < 700)) ||
                        (inputString.startsWith("72") || inputString.startsWith("465") || inputString.startsWith("73") || inputString.startsWith("778") || inputString.startsWith("780") ||
                                inputString.startsWith("100") || inputString.startsWith("52") || inputString.startsWith("960") || inputString.startsWith("805") || inputString.startsWith("881") ||
                                inputString.startsWith("7685")) ||
                        (inputString.startsWith("45") && (inputString.substring(2, 3)) != "6" && (inputString.substring(2, 3)) != "7") ||
                        (inputString.startsWith("701") || inputString.startsWith("779")) ||
                        (inputString.startsWith("5366") && ((inputString.substring(4, 7)) != "417")))) {
                return true;
            } else if (t == 14 && TextUtils.isDigitsOnly(inputString) &&
                    (inputString.startsWith("73") || inputString.startsWith("75") || inputString.startsWith("76") ||
                            inputString.startsWith("77") || inputString.startsWith("78"))) {
                // A 14-digit string passes on its first two digits alone: 73, 75, 76, 77 or 78; 74
                // is not listed.
                return true;
            } else {
                return false;
            }
        }
    }

    object TwelveDigitPrefixValidator : TravelDocValidator() {
        fun isValidTwelveDigitPrefix(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false
            }

            val t = inputString.length;
            // 560 is only accepted when its fourth digit compares above '6', meaning 7, 8 or 9.
            // The prefixes 023 and 024 work because the input stays a string, so its leading zeros
            // are kept.
            if (t == 12 && TextUtils.isDigitsOnly(inputString) &&
                (inputString.startsWith("668") || inputString.startsWith("669") || inputString.startsWith("886") || inputString.startsWith("995") || inputString.startsWith("383") ||
                        inputString.startsWith("116") || inputString.startsWith("998") || inputString.startsWith("776") || inputString.startsWith("561") ||
                        inputString.startsWith("023") || inputString.startsWith("580") || inputString.startsWith("550") || (inputString.startsWith("560") && (inputString[3] > '6')) ||
                        inputString.startsWith("024"))) {
                return true;
            } else if (t == 15 && inputString.startsWith("TT") && TextUtils.isDigitsOnly(inputString.substring(2))) {
                return true;
            } else {
                return false;
            }
        }
    }

    object TravelDocCodeValidator : TravelDocValidator() {
        fun isValidTravelDocCode(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false;
            }

            // The 12-digit test negates a chain of does-not-start-with checks, so any single
            // listed prefix is enough. Each term written as not(prefix and next digit differs)
            // becomes prefix-unless. 61 is accepted unless the third digit is 8, 66 unless it is
            // 8, 50 unless it is 0, and 880 unless its fourth digit is 2, 3 or 4.
            val t = inputString.length;

            // A listed prefix is accepted; otherwise only the 99 and 90 series outside their reserved ranges are
            if (t == 12 && TextUtils.isDigitsOnly(inputString) &&
                (!(inputString.substring(0, 2) != "03" && !inputString.startsWith("07") && !inputString.startsWith("058") && !inputString.startsWith("266") &&
                        !inputString.startsWith("278") && !inputString.startsWith("283") && !inputString.startsWith("284") && !inputString.startsWith("420") &&
                        !inputString.startsWith("456") && !inputString.startsWith("438") && !inputString.startsWith("13") && !inputString.startsWith("44") &&
                        !inputString.startsWith("457") && !inputString.startsWith("586") && !inputString.startsWith("609") && !(inputString.startsWith("61") && inputString[2] != '8') &&
                        !inputString.startsWith("16") && !inputString.startsWith("620") && !inputString.startsWith("789") && !inputString.startsWith("221") && !inputString.startsWith("153") &&
                        !inputString.startsWith("930") && !inputString.startsWith("8895") && !inputString.startsWith("7083") && !inputString.startsWith("964") && !inputString.startsWith("95") &&
                        !inputString.startsWith("687") && !inputString.startsWith("24") && !inputString.startsWith("25") && !inputString.startsWith("43") && !inputString.startsWith("17") &&
                        !inputString.startsWith("869") && !inputString.startsWith("870") && !inputString.startsWith("367") && !inputString.startsWith("261") && !inputString.startsWith("820") &&
                        !inputString.startsWith("767") && !inputString.startsWith("93") && !inputString.startsWith("824") && !inputString.startsWith("804") &&
                        !(inputString.startsWith("765") && inputString[3] != '3') && !inputString.startsWith("074") && !inputString.startsWith("072") && !inputString.startsWith("155") &&
                        !inputString.startsWith("44") && !inputString.startsWith("631") && !inputString.startsWith("44") && !inputString.startsWith("086") && !inputString.startsWith("054") &&
                        !inputString.startsWith("765") && !inputString.startsWith("97") && !(inputString.startsWith("880") && (inputString[3] != '2') && (inputString[3] != '3') && (inputString[3] != '4')) &&
                        !(inputString.startsWith("66") && (inputString[2] != '8')) && !(inputString.startsWith("50") && (inputString[2] != '0')) && !inputString.startsWith("784") &&
                        !inputString.startsWith("04") && !inputString.startsWith("264") && !inputString.startsWith("92") && !inputString.startsWith("358") && !inputString.startsWith("181") &&
                        !inputString.startsWith("821")) ||
                        (inputString.startsWith("99") && inputString.substring(2, 5) != "900") ||
                        (inputString.startsWith("90") && inputString.substring(2, 4) != "02" && inputString.substring(2, 4) != "00"))) {
                // For the 99 and 90 series, 990012345678 passes because digits three to five read
                // 001. 999001234567 fails because they read 900, and 99 is not in the listed
                // prefixes.
                return true;
            } else if (t == 15 && inputString.startsWith("SF") && TextUtils.isDigitsOnly(inputString.substring(2))) {
                // SF followed by 13 digits; the prefix is case-sensitive.
                return true;
            } else {
                return false;
            }
        }
    }

    object JtFormatValidator : TravelDocValidator() {
        fun isValidJtFormat(inputString: String?): Boolean {
            if (inputString == null || inputString.isEmpty()) {
                return false;
            }

            // Regex.matches must cover the whole input, so only JT followed by exactly 13 digits,
            // 15 characters in all, passes; jt in lowercase fails.
            return Regex("^JT[0-9]{13}$").matches(inputString);
        }
    }
}

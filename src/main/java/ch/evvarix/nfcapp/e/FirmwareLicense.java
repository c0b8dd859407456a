package ch.evvarix.nfcapp.e;

import ch.evvarix.nfcapp.resources.LicenseResources;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Firmware release code license.
 * <p>
 * The license is parsed from a source text containing lines such as {@code Company=...},
 * {@code DriveList=...} (a ';' separated list of glob-style patterns) and {@code ReleaseCode=<expiry>-<code>}.
 * The code is verified against a check code computed from module, company, drive list and encoded expiry date.
 * <p>
 * Besides of exposing the properties of the license, this class is providing methods for verifying the contents and state of the license.
 */
public class FirmwareLicense {

    /**
     * string used to split the drive list into single patterns (matching glob-style patterns)
     */
    private static final Splitter listSplitter = Splitter.on(";").omitEmptyStrings().trimResults();
    /**
     * string pattern to detect the company
     */
    private static final Pattern companyPattern = Pattern.compile("^\\s*Company\\s*=\\s*(.*)$", Pattern.MULTILINE);
    /**
     * string pattern to detect the drive(s) applicable for upgrading
     */
    private static final Pattern driveListPattern = Pattern.compile("^\\s*DriveList\\s*=\\s*(.*)$", Pattern.MULTILINE);
    /**
     * string pattern for matching the release code
     */
    private static final Pattern releaseCodePattern = Pattern.compile("^\\s*ReleaseCode\\s*=\\s*(.*)-(.*)$", Pattern.MULTILINE);
    /**
     * string pattern to detect the module
     */
    private static final Pattern modulePattern = Pattern.compile("", Pattern.MULTILINE);
    /**
     * constant representing a date far enough in the future that it never will occur
     */
    private static final Date NEVER_EXPIRES = new Date(Long.MAX_VALUE);
    public static final Function<String, FirmwareLicense> FROM_STRING = new Function<String, FirmwareLicense>() {
        @Override
        public FirmwareLicense apply(String s) {
            return new FirmwareLicense(s);
        }
    };
    public static final Function<FirmwareLicense, String> TO_SOURCE = new Function<FirmwareLicense, String>() {
        @Override
        public String apply(FirmwareLicense input) {
            String source = "";
            if (input != null) {
                source = input.getSource();
            }
            return source;
        }
    };
    private static final Function<String, Pattern> GLOB_TO_PATTERN = new Function<String, Pattern>() {
        @Override
        public Pattern apply(String s) {
            return Pattern.compile(Strings.nullToEmpty(s).replace("*", ".*").replace("?", "."));
        }
    };
    /**
     * source text of the license
     */
    private final String source;
    /**
     * name of the module this license applies to
     */
    private final String module;
    /**
     * name of the company the licence was issued for
     */
    private final String company;
    /**
     * drive list
     */
    private final String driveList;
    /**
     * list of match patterns obtained from split drive list
     */
    private final List<Pattern> drivePatterns;

    /**
     * expiration date of the asset
     */
    private final Date expiryDate;

    /**
     * state of the asset
     */
    private final LicenseState state;

    /**
     * Constructor, parses the license from its source text.
     *
     * @param source license source text
     */
    public FirmwareLicense(String source) {
        this.source = Strings.nullToEmpty(source);
        this.module = extractGroup(modulePattern, this.source, 1);
        this.company = extractGroup(companyPattern, this.source, 1);
        this.driveList = extractGroup(driveListPattern, this.source, 1);
        this.drivePatterns = parseDriveList(driveList);

        Pattern codePattern = releaseCodePattern;
        String codeString = extractGroup(codePattern, this.source, 1);
        this.expiryDate = parseExpiry(codeString);

        String hashString = extractGroup(codePattern, this.source, 2);
        String recomputedHash = encodeCode(computeCode(this.module, this.company, this.driveList, codeString));

        LicenseState state;
        if (hashString.isEmpty()) {
            state = LicenseState.INCOMPLETE;
        } else {
            state = Objects.equal(hashString, recomputedHash) ? LicenseState.OK : LicenseState.WRONG_CODE;
        }

        this.state = state;
    }


    @Override
    public boolean equals(Object obj) {
        boolean equals;
        if (this == obj) {
            equals = true;
        } else if (obj == null || FirmwareLicense.class != obj.getClass()) {
            equals = false;
        } else {
            FirmwareLicense license = (FirmwareLicense)obj;
            equals = Objects.equal(this.module, license.module)
                    && Objects.equal(this.company, license.company)
                    && Objects.equal(this.expiryDate, license.expiryDate)
                    && Objects.equal(this.state, license.state)
                    && Objects.equal(this.driveList, license.driveList);
        }
        return equals;
    }

    /**
     * Decodes a string to binary format
     *
     * @param encoded encoded string to be decoded
     * @return returns decoded binary data
     */
    private static byte[] decode(String encoded) {
        boolean valid = true;
        byte[] binary = new byte[encoded.length() / 2];

        for (int i = 0; i < encoded.length() / 2; i++) {
            if (encoded.length() <= 2 * i + 1) {
                return new byte[]{};
            }

            byte high = (byte) "".indexOf(encoded.charAt(2 * i));
            byte low = (byte) "".indexOf(encoded.charAt(2 * i + 1));
            valid = valid && high >= 0 && low >= 0;
            byte key = (byte) ((i + 1) * 33 & 0xFF);

            binary[i] = (byte) (key ^ (high << 4 | low));
        }
        return binary;
    }

    /**
     * Encodes binary data to string format
     *
     * @param binary binary data to be encoded
     * @return returns encoded string
     */
    private static String encode(byte[] binary) {
        StringBuffer encoded = new StringBuffer();
        char[] keepMeSafeCode = "".toCharArray();

        for (int i = 0; i < binary.length; i++) {
            byte key = (byte) ((i + 1) * 33 & 0xFF);
            byte encodedByte = (byte) (key ^ binary[i]);

            encoded.append(keepMeSafeCode[(encodedByte & 0xF0) >> 4]);
            encoded.append(keepMeSafeCode[(encodedByte & 0x0F)]);
        }

        return encoded.toString();
    }

    private boolean isReleasedByToday() {
        Calendar today = Calendar.getInstance();
        today.setTime(currentDate());

        // expiryDate
        Calendar expiryDate = Calendar.getInstance();
        expiryDate.setTime(getExpiryDate());


        return expiryDate.get(Calendar.YEAR) >= today.get(Calendar.YEAR) &&
                !(expiryDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && expiryDate.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Parses drive list string to a list of pattern objects
     *
     * @param driveList drive list string
     * @return list of pattern
     */
    private List<Pattern> parseDriveList(String driveList) {
        return FluentIterable.from(listSplitter.split(driveList))
                .transform(GLOB_TO_PATTERN)
                .toList();
    }

    /**
     * extracts a group from the license source text using a pre-defined pattern
     *
     * @param pattern given pattern
     * @param source  given source
     * @param group   group to be extracted
     * @return returns extracted item
     */
    private String extractGroup(Pattern pattern, String source, int group) {
        String groupItem;
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            groupItem = matcher.group(group).trim();
        } else {
            groupItem = "";
        }
        return groupItem;
    }

    /**
     * gives the expiration date of the license
     *
     * @param encoded encoded expiration string
     * @return returns the date of expiration
     */
    static Date parseExpiry(String encoded) {
        Date expires;
        byte[] decoded;
        decoded = decode(encoded);
        if (decoded.length != 2) {
            // invalid encoded date
            expires = new Date(0);
        } else {
            // decode date fields
            int dayOfMonth = (decoded[0] & 0x1F);
            int month = ((decoded[0] & 0xE0) >> 5) + ((decoded[1] & 0x01) << 3);
            int year = (decoded[1] & 0xFE) >> 1;
            // set maximum date
            if (dayOfMonth == 0 && month == 0 && year == 0) {
                expires = NEVER_EXPIRES;
                // otherwise decode numerical expiry date
            } else {
                try {
                    Calendar calendar = new GregorianCalendar();
                    calendar.setLenient(false);
                    calendar.clear();
                    calendar.set(2000 + year, month - 1, dayOfMonth);
                    expires = calendar.getTime();
                } catch (IllegalArgumentException e) {
                    expires = new Date(0);
                }
            }
        }
        return expires;
    }

    /**
     * returns an encoded value
     *
     * @param code code to be encoded
     * @return encoded code
     */
    static String encodeCode(int code) {
        final int digits = 4; // one byte per digit

        byte[] binary = new byte[digits];
        for (int i = 0, divisor = 1; i < digits; ++i, divisor <<= 8)
            binary[i] = (byte) (((divisor * 0xFF) & code) / divisor);

        // encode
        return encode(binary);
    }

    /**
     * computes the check code for a license entry
     *
     * @param mainTag     module name
     * @param company     name of the company
     * @param driveList   name of the drive list
     * @param expiryCrypt encoded expiry date
     * @return returns the check code
     */
    static int computeCode(String mainTag, String company, String driveList, String expiryCrypt) {
        int codeIn = hashString(company) ^ (hashString(driveList) * 7);
        codeIn = codeIn ^ (hashString(mainTag) * 33);
        codeIn = codeIn ^ (hashString(expiryCrypt) * 47); // build check code
        return codeIn;
    }

    /**
     * computes a hash code for a given string
     *
     * @param value to be converted
     * @return hash code value
     */
    static int hashString(String value) {
        int hash = 5381;
        char[] chars = value.toLowerCase(Locale.US).trim().toCharArray();

        for (int i = 0; i < chars.length; i++)
            hash = hash * 33 ^ chars[i];

        return hash;
    }

    /**
     * Returns current time
     *
     * @return current time
     */
    Date currentDate() {
        return new Date();
    }

    /**
     * Returns a clone of expiry date
     *
     * @return clone of expiry date
     */
    public Date getExpiryDate() {
        return new Date(expiryDate.getTime());
    }

    /**
     * Returns source string of the asset
     *
     * @return source string
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns state of the asset
     *
     * @return state of the asset
     */
    public LicenseState getState() {
        return state != LicenseState.OK ? state : (!isReleasedByToday() ? LicenseState.EXPIRED : LicenseState.OK);
    }

    /**
     * checks whether the license has an expiry date
     *
     * @return return true if the license expires and false otherwise
     */
    public boolean hasExpiry() {
        return !expiryDate.equals(NEVER_EXPIRES);
    }

    /**
     * Checks if the drive identifier matches the list of drives specified in the license
     *
     * @param drive drive identifier to test
     * @return returns true if the drive identifier matches the list of drives specified in the license
     */
    public boolean matchesDrive(String drive) {
        for (Pattern pattern : drivePatterns)
            if (pattern.matcher(drive).matches())
                return true;
        return false;
    }

    /**
     * returned verbal representation of the firmware license
     *
     * @return verbal representation
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("module", module)
                .add("company", company)
                .add("driveList", drivePatterns)
                .add("expiryDate", expiryDate)
                .toString();
    }

    /**
     * This enum represents several possible cases of an asset status
     */
    public enum LicenseState {
        /**
         * NO ERROR, NO WARNING
         */
        OK(LicenseResources.licenseOk),
        /**
         * LICENCE EXPIRED
         */
        EXPIRED(LicenseResources.licenseExpired),
        /**
         * LICENCE CODE MISSING
         */
        INCOMPLETE(LicenseResources.licenseIncomplete),
        /**
         * ERROR IN THE LICENCE CODE
         */
        WRONG_CODE(LicenseResources.licenseWrongCode);

        private final int code;

        LicenseState(int code) {
            this.code = code;
        }

        /**
         * returns the code of this state
         * @return code of this state
         */

        public int getCode() {
            return code;
        }

    }

    /**
     * gets the unlocked company
     * @return unlocked company
     */
    public String getCompany() {
        return company;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(module, company, expiryDate, state, driveList);
    }

    /**
     * gets the module
     * @return module
     */
    public String getModule() {
        return module;
    }

    /**
     * A valid license grants the feature named by its module.
     */
    public boolean hasFeature(String feature) {
        return state == LicenseState.OK && feature.equals(module);
    }

    /**
     * gets the drive list
     * @return drive list
     */
    public String getDriveList() {
        return driveList;
    }
}

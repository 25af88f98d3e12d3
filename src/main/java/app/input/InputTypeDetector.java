/*
 * Decides whether a view is an input field holding sensitive data by checking a TextView's input
 * type, its transformation method, or its text against card-number and email rules.
 * isSensitiveInput is the only public entry point; it runs six private checks through the shared
 * INSTANCE and stops at the first true. Each method first asks CrashGuard whether it is disabled
 * and returns false if so, and on any Throwable calls CrashGuard.handleThrowable and then falls
 * through to return false. Views that are not TextViews return false.
 */
package app.input;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import app.guard.CrashGuard;
import text.AbstractCharUtils;
import text.Regex;

/**
 * This class provides method to detect view's input type.
 */
public final class InputTypeDetector {

    private InputTypeDetector(){
        // private constructor to ensure single instance
    }

    /**
     * Instance of {@link InputTypeDetector}
     */
    public final static InputTypeDetector INSTANCE = new InputTypeDetector();

    /**
     * Check if provided view is a sensitive user information
     * input field.
     *
     * @param view input field
     *
     * @return true if the input field is sensitive.
     */
    public static final boolean isSensitiveInput(View view) {
        // This entry check passes the class object to CrashGuard, while the private checks pass
        // the instance.
        if (CrashGuard.isDisabled(InputTypeDetector.class)) return false;
        try {
            if (view instanceof TextView) {
                // The || chain stops at the first true check, so the text-reading email check runs
                // only when all five earlier checks return false.
                return INSTANCE.isPasswordInput((TextView)view)
                        || INSTANCE.isCreditCardNumber((TextView)view)
                        || INSTANCE.isNumberPasswordInput((TextView)view)
                        || INSTANCE.isWebPasswordInput((TextView)view)
                        || INSTANCE.isPhoneInput((TextView)view)
                        || INSTANCE.isEmailAddress((TextView)view);
            }
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, InputTypeDetector.class);
        }
        return false;
    }


    private final boolean isPasswordInput(TextView view) {
        if (CrashGuard.isDisabled(this)) return false;
        try {
            // An exact comparison, so an input type with further flag bits set does not match
            // here; the transformation-method test below can still catch a masked field.
            if(view.getInputType() == 128){
                return true;
            }else{
                return view.getTransformationMethod() instanceof PasswordTransformationMethod;
            }
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
        }
        return false;
    }

    /** Luhn check on the view's text with whitespace removed, 12 to 19 digits. */
    private final boolean isCreditCardNumber(TextView view){
        if (CrashGuard.isDisabled(this)) return false;
        try {
            String str = ViewTexts.getText(view);
            // Whitespace is removed so a number typed in groups, like 4111 1111 1111 1111, is
            // checked as 16 digits.
            String ccNumber = new Regex("\\s").replace(str, "");
            int length = ccNumber.length();
            // Lengths outside 12 to 19 return false before the digit loop; empty text fails here.
            if (length < 12 || length > 19) {
                return false;
            }

            int sum = 0;
            boolean alternate = false;
            // Walks from the rightmost digit, doubling every second one. For 4111111111111111:
            // eight undoubled 1s give 8, seven doubled 1s give 14, the leading 4 doubled gives 8,
            // total 30, so it passes.
            for (int i = length - 1; i >= 0; i--) {
                char c = ccNumber.charAt(i);
                // Any non-digit, such as a dash, rejects the whole text.
                if (!Character.isDigit(c)) {
                    return false;
                }
                int digit = AbstractCharUtils.toDigit(c);
                if (alternate) {
                    digit *= 2;
                    if (digit > 9) {
                        // A doubled digit is at most 18, so digit % 10 + 1 equals the sum of its
                        // two digits; 7 doubled is 14, giving 5.
                        digit = (digit % 10) + 1;
                    }
                }
                sum += digit;
                alternate = !alternate;
            }

            return sum % 10 == 0;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
        }
        return false;
    }

    private final boolean isNumberPasswordInput(TextView view)
    {
        if (CrashGuard.isDisabled(this)) return false;
        try {
            // Like the other input-type checks, this compares against one fixed value by exact
            // equality.
            return view.getInputType() == 96;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
        }
        return false;
    }

    private final boolean isWebPasswordInput(TextView view)
    {
        if (CrashGuard.isDisabled(this)) return false;
        try {
            return view.getInputType() == 112;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
        }
        return false;
    }

    private final boolean isPhoneInput(TextView view)
    {
        if (CrashGuard.isDisabled(this)) return false;
        try {
            return view.getInputType() == 3;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
        }
        return false;
    }

    private final boolean isEmailAddress(TextView view)
    {
        if (CrashGuard.isDisabled(this)) return false;
        try {
            // A matching input type returns true without reading the text; otherwise the current
            // text is tested as an address.
            if (view.getInputType() == 32) {
                return true;
            }
            String viewValue = ViewTexts.getText(view);

            // Empty text returns false without running the pattern.
            if (viewValue.length() == 0) {
                return false;
            } else {
                return android.util.Patterns.EMAIL_ADDRESS.matcher(viewValue).matches();
            }
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
        }
        return false;
    }
}

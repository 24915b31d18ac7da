package com.zalmevik.ngxpushstream.websocket;

/**
 * Checks UTF-8 piece by piece: a code point may be split across the arrays given to validate().
 * Overlong forms, surrogates and values above U+10FFFF are invalid.
 */
public class Utf8Validator {
    private int mNeed;
    private int mCode;
    private int mMin;
    private boolean mFailed;

    public void reset() {
        mNeed = 0;
        mFailed = false;
    }

    /** False once the bytes seen since reset() can no longer be valid UTF-8. */
    public boolean validate(byte[] data) {
        for (int i = 0; i < data.length && !mFailed; i++) {
            int b = data[i] & 0xff;
            if (mNeed == 0) {
                if (b < 0x80) {
                    continue;
                } else if (b >= 0xc2 && b <= 0xdf) {
                    start(1, b & 0x1f, 0x80);
                } else if (b >= 0xe0 && b <= 0xef) {
                    start(2, b & 0x0f, 0x800);
                } else if (b >= 0xf0 && b <= 0xf4) {
                    start(3, b & 0x07, 0x10000);
                } else {
                    mFailed = true;
                }
            } else if ((b & 0xc0) != 0x80) {
                mFailed = true;
            } else {
                mCode = (mCode << 6) | (b & 0x3f);
                if (--mNeed == 0) {
                    mFailed = mCode < mMin || mCode > 0x10ffff || (mCode >= 0xd800 && mCode <= 0xdfff);
                }
            }
        }
        return !mFailed;
    }

    /** True when the bytes seen since reset() are valid and end on a whole code point. */
    public boolean isValid() {
        return !mFailed && mNeed == 0;
    }

    private void start(int need, int code, int min) {
        mNeed = need;
        mCode = code;
        mMin = min;
    }
}

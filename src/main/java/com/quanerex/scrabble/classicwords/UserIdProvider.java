package com.quanerex.scrabble.classicwords;

import android.content.Context;

/**
 * The install's anonymous user id, shared by the game reports and the help-my-luck test.
 */
class UserIdProvider {

    static String getUserId(Context context) {
        return HmlAbTest.getUserId(context);
    }
}

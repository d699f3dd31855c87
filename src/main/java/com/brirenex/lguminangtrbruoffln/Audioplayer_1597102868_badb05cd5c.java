/*
 * Adds one String field, starting null, to AudioplayerActivity.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102868_badb05cd5c, as its callbacks use it. */
class Audioplayer_1597102868_badb05cd5c extends AudioplayerActivity {
    String lastErrorMessage;
}

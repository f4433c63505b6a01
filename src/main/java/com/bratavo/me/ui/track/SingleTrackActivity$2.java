/*
 * Declares an empty package-private class with no members.
 */
package com.bratavo.me.ui.track;

class SingleTrackActivity$2 {
}

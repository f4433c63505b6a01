/*
 * Gives every item a pending Action, SYNC until set, whose integer value converts back through
 * fromValue and prints through toString.
 */
package com.bratavo.me.model;

public abstract class HTItem {
    private Action action = Action.SYNC;

    public HTItem() {

    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return this.action;
    }

    public enum Action {
        /**
         * DEFAULT and SYNC share 0, so fromValue(0) returns DEFAULT, the first match, never SYNC.
         */
        DEFAULT(0),
        SYNC(0),
        TO_CREATE(1),
        TO_UPDATE(2),
        TO_DELETE(3),
        TO_UPDATE_REPEATING(4);

        private int value;

        private Action(int value) {
            this.value = value;
        }

        /**
         * Prints the number rather than the name, e.g. "2" for TO_UPDATE.
         */
        public String toString(){
            return String.valueOf(this.value);
        }

        public int getValue() {
            return this.value;
        }

        public static Action fromValue(int value) {
            for (Action each : Action.values()) {
                if (each.value == value) {
                    return each;
                }
            }
            throw new IllegalArgumentException("Action value not found");
        }
    }
}

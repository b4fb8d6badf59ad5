/*
 * Names the eight placements for the small window; getIndex gives the values 1 to 8 that
 * FloatWindowManager.setSmallWindowPosition switches on, and any other value falls back to center
 * right there.
 */
package com.xj.gamesir.sdk.floatwindow;

public enum WindowPosition {
    TOP_LEFT {
        @Override
        public int getIndex() {
            return 1;
        }
    },
    TOP_CENTER {
        @Override
        public int getIndex() {
            return 2;
        }
    },
    TOP_RIGHT {
        @Override
        public int getIndex() {
            return 3;
        }
    },
    CENTER_LEFT {
        @Override
        public int getIndex() {
            return 4;
        }
    },
    CENTER_RIGHT {
        @Override
        public int getIndex() {
            return 5;
        }
    },
    BOTTOM_LEFT {
        @Override
        public int getIndex() {
            return 6;
        }
    },
    BOTTOM_CENTER {
        @Override
        public int getIndex() {
            return 7;
        }
    },
    BOTTOM_RIGHT {
        @Override
        public int getIndex() {
            return 8;
        }
    };

    /**
     * Each constant's index equals its ordinal() + 1.
     */
    public abstract int getIndex();
}

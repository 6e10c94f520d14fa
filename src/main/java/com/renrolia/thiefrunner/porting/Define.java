/*
 * Holds compile-time values for a 176 by 208 screen, the key codes, many tuning numbers and one
 * mutable resolution setting. UserInput matches the key codes to build its key bit mask and uses
 * the two touch values to tell drags from clicks.
 */
package com.renrolia.thiefrunner.porting;

/**
 * Per-device constants. UserInput tests the width against SCR_WIDTH to
 * decide whether to rotate touch points.
 */
public class Define {
       public static final int i900TopFix = 0 ;

       public static final byte LOW_RES = 0;
       public static final byte MID_RES = 1;
       public static final byte HIGH_RES = 2;
       public static final byte ULTRA_HIGH_RES = 3;

       public static final int BYTES_PER_READ = 512;
       public static final int SCR_HEIGHT = 208;
       /**
        * Any canvas width other than 176 makes UserInput map a touch (x, y) to (176 - y, x).
        */
       public static final int SCR_WIDTH = 176;

       public static final int TOP_TITLE_HEIGHT = 60;
       public static final int TOP_MENU_HEIGHT = 70;
       public static final int MENU_VER_INTERSPACE = 30;

       public static final boolean QUERTY = false;

       /**
        * Arrows, fire and the soft keys use negative codes; the number keys below use the
        * character codes of '2', '8', '4', '6' and '5'.
        */
       public static final int KEYCODE_UP = -1;
       public static final int KEYCODE_DOWN = -2;
       public static final int KEYCODE_LEFT = -3;
       public static final int KEYCODE_RIGHT = -4;
       public static final int KEYCODE_FIRE = -5;

       public static final int KEYCODE_NUM2 = 50;
       public static final int KEYCODE_NUM8 = 56;
       public static final int KEYCODE_NUM4 = 52;
       public static final int KEYCODE_NUM6 = 54;
       public static final int KEYCODE_NUM5 = 53;

       public static final int KEYCODE_SK_LEFT = -6;
       public static final int KEYCODE_SK_RIGHT = -7;
       public static final int KEYCODE_CLEAR = -8;
       /**
        * CLEAR and BACK share -8, so one press sets both the 0x80 and 0x2000 bits and makes
        * isKeyClear and isKeyBack true together.
        */
       public static final int KEYCODE_BACK = -8;

       public static final byte MAX_NUM_CIVILIANS = 20;
       public static final byte MAX_NUM_TRAFFIC_CARS = 20;
       public static final byte MAX_NUM_POLICE_CARS = 20;

       public static final int MAX_TRAFFIC_SPEED = 4;
       public static final int MAX_TRAFFIC_ROT_SPEED = 16;

       public static final int MAX_POLICE_SPEED = 4;
       public static final int MAX_POLICE_ACCEL = 400;
       public static final int MAX_POLICE_ROT_SPEED = 20;

       public static final int MAX_PLAYER_CAR_SPEED = 8;
       public static final int MIN_PLAYER_CAR_SPEED = -3;
       public static final int MAX_PLAYER_CAR_ROT_SPEED = 32;
       public static final int MAX_PLAYER_ACCEL = 250;
       public static final int MIN_PLAYER_ACCEL = 100;

       public static final int MAX_CAR_LIFE = 5000;

       public static final int CAR_TIME_ASSISTANCE = 300;

       public static final int PLAYER_ANIMATION_TIME_WALK = 800;

       public static final int CIVIL_ANIMATION_TIME_WALK = 1600;

       public static final int CIVIL_THINK_TIME = 1500;
       public static final int CIVIL_ACTION_TIME = 3000;
       public static final int CIVIL_DISTANCE_ESCAPE = 4;

       public static final byte PLAYER_WALKING_SPEED = 3;
       public static final byte CIVIL_WALKING_SPEED = 1;


       public static final int LOADING_TIME = 4000;
       public static final int SKYLINE_SCROLL_TIME = 10000;
       public static final int LOADING_DOTS_TIME = 500;
       public static final byte NUM_DOTS = 3;

       public static final int FADE_WIDTH = 528;
       public static final int FADE_ANIM_TIME = 2000;

       public static final int MISSION_CIRCLE_RAD = 1;
       public static final int MISSION_CIRCLE_TIME = 1000;
       public static final int MISSION_TARGET_TIME = 1000;

       public static final int MESSAGE_RUMBLE_ANIM_TIME = 2000;

       public static final int TWINKLE_CICLE = 239;

       public static final byte NUM_SOUND_TRACK = 6;

       /**
        * Pixels per axis: the pointer must move more than 5 from the press point before
        * processDrag starts a drag.
        */
       public static final int TOUCH_SCREEN_PREC = 5;
       /**
        * Milliseconds: a release less than 250 after the press, with no drag, sets the click flag.
        */
       public static final int TOUCH_CLICK_TIME = 250;

       /**
        * Not final, so it can change at run time; it starts at LOW_RES, one of the four levels
        * from 0 to 3 above.
        */
       public static byte resQuality = LOW_RES;
}

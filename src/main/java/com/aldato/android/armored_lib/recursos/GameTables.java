/*
 * Shared constant tables for the game, exposed as interface fields so implementing classes read
 * them by bare name. Fields of an interface are implicitly static and final, but the elements of
 * these arrays can still be changed by any class. Many tables have six entries, the same length as
 * priceTable; others have three, four or five. The frame-time arrays give one display time per
 * frame, with a zero opening each group: groups of five for the anti-tank and mine tables, nine
 * for missiles and three for the laser.
 */
package com.aldato.android.armored_lib.recursos;

public interface GameTables {

    byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    String[] loadStepNames = {
            "CARGAR_BITMAPS",
            "CARGAR_ESCENARIOS",
            "CARGAR_TERRENOMAP",
            "CARGAR_BACKGROUND",
            "CARGAR_ESTADO_CONGELADO"
    };

    byte[] levelCodes = {6, 12, 16};

    byte[][] stageCodes = {
            {5, 6, 7},
            {6, 7, 8},
            {5, 6, 7}
    };

    /**
     * Eighteen rows of four increments; from row to row one column at a time grows by 5, starting
     * with the third column, then the second, first and fourth, and the last two rows are equal.
     */
    byte[][] upgradeIncrements = new byte[][]{
            {0, 0, 0, 0},
            {0, 0, 5, 0},
            {0, 5, 5, 0},
            {5, 5, 5, 0},
            {5, 5, 5, 5},
            {5, 5, 10, 5},
            {5, 10, 10, 5},
            {10, 10, 10, 5},
            {10, 10, 10, 10},
            {10, 10, 15, 10},
            {10, 15, 15, 10},
            {15, 15, 15, 10},
            {15, 15, 15, 15},
            {15, 15, 20, 15},
            {15, 20, 20, 15},
            {20, 20, 20, 15},
            {20, 20, 20, 20},
            {20, 20, 20, 20}
    };

    short[] medalRewards = {20, 25, 30, 35, 40, 50};
    short[] medalKillCounts = {45, 70, 70, 45, 50, 30};
    short[] widthValues = {17, 16, 15, 19, 18, 20};

    /**
     * Both range tables have four entries and share an index.
     */
    int[] towerRanges = {5, 4, 3, 1};
    int[] blindRanges = {3, 2, 0, 0};

    float[] towerPowers = {200f, 120f, 220f, 0.02f};

    /**
     * Three groups of five frames, each a 0 followed by four 200s.
     */
    long[] antiTankFrameTimes = new long[]{
            0, 200, 200, 200, 200, 0, 200, 200, 200, 200, 0, 200, 200, 200, 200
    };

    /**
     * Three groups of nine frames, each a 0 followed by eight 100s.
     */
    long[] missileFrameTimes = new long[]{
            0, 100, 100, 100, 100, 100, 100, 100, 100, 0, 100, 100, 100, 100, 100,
            100, 100, 100, 0, 100, 100, 100, 100, 100, 100, 100, 100
    };

    /**
     * Three groups of three frames: 0, then 1000, then 100.
     */
    long[] laserFrameTimes = new long[]{
            0, 1000, 100, 0, 1000, 100, 0, 1000, 100
    };

    long[] mineFrameTimes = new long[]{
            0, 100, 100, 100, 100, 0, 100, 100, 100, 100, 0, 100, 100, 100, 100
    };

    byte[] burstShots = {2, 3, 4};
    byte[] missileCounts = {1, 2, 3};
    byte[] gunCounts = {1, 2, 3};
    float[] damageFactors = {0.02f, 0.03f, 0.04f};

    int[] priceTable = {800, 1500, 2500, 5000, 7500, 10000};
    /**
     * Derived from priceTable, so it follows the table's length, 6 here.
     */
    int priceCount = priceTable.length;

    /**
     * Six entries each, the same length as priceTable.
     */
    int[] capacityValues  = {2,3,4,5,7,9};
    int[] cashPerKill     = {2,3,5,6,7,9};
    int[] healthBarBase   = {10,10,20,30,30,30};
    int[] healthBarPerForce = {2,2,4,6,6,6};

    short[] powerValues = {10, 20, 30, 40, 50, 60};
    float[] topSpeeds = {0.053f, 0.049999997f, 0.042999998f, 0.04f, 0.035f, 0.033f};
    float[] thresholdValues = {0f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f};
    float[] offsetValues = {0f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f};

    int[] sizeValues = {6, 5, 7, 10, 10};
    short[] delayValues = {400, 500, 800, 700, 600};

    /**
     * Each label is padded with spaces to exactly six characters, so they line up in fixed-width
     * text.
     */
    String[] modeNames = {"Mini  ", "Half  ", "Medio ", "Pesado", "M1    ", "Super "};
    String[] codeNames = {"SB","St","AR","AA","Tg","ND"};
}

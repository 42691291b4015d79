/*
 * Fixed display strings for missions, ranks and difficulty levels, held in three-element arrays.
 */
package com.aldato.android.armored_lib.recursos;

public abstract interface DisplayNames
{
  public static final String[] missionNames = { "Green Heights", "Colossus Way", "Defend Washington!" };
  public static final String[] rankNames = { "Soldier", "Officier", "General" };
  public static final String[] difficultyNames = { "Volunteer", "Regular", "Elite" };

}

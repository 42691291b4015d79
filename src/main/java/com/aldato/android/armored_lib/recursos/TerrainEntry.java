/*
 * One terrain id and name read from a list file, linked to the TerrainList that loaded it.
 */
package com.aldato.android.armored_lib.recursos;

public final class TerrainEntry
{
  private TerrainList terrainList;
  byte id;
  String name;

  public TerrainEntry(TerrainList paramTerrainList, byte paramByte, String paramString)
  {
    this.terrainList = paramTerrainList;
    this.id = paramByte;
    this.name = paramString;
  }
}

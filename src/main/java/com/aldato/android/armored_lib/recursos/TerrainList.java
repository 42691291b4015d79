/*
 * Loads a raw resource of terrain entries into an in-memory list and answers lookups by byte id
 * with linear scans. The constructor loads at once through GameGlobals.appContext, so that must be
 * set first.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class TerrainList
  implements GameTables
{
  private final String listName = "TerrenosList";
  public ArrayList entries;

  public TerrainList(String paramString) {
    this.entries = new ArrayList(10);
    loadFile(paramString);
  }

  private void loadFile(String paramString) {
	  Resources localResources = GameGlobals.appContext.getResources();
	  // An unknown name gives id 0, which makes openRawResource throw; that is swallowed and the
	  // list stays empty.
	  int resId = localResources.getIdentifier("raw/" + paramString, "raw", GameGlobals.packageName);
    try {
    	InputStream localInputStream = localResources.openRawResource(resId);
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
        // each line is "id;name"; an empty line ends the list
        while (true) {
          String str = localBufferedReader.readLine();
          if ((str == null) || (str.length() <= 0))
            break;
          StringTokenizer localStringTokenizer = new StringTokenizer(str, ";");
          // A bad line (non-numeric id, value outside -128..127, missing name) throws and ends
          // loading, keeping the entries read so far.
          byte id = Byte.valueOf(localStringTokenizer.nextToken()).byteValue();
          String name = localStringTokenizer.nextToken();
          this.entries.add(new TerrainEntry(this, id, name));
        }
        localBufferedReader.close();
        localInputStream.close();
    } catch (IOException localIOException) {
    } catch (Exception localException) {
    }
  }

  /**
   * Returns the name of the first entry with this id, or null if none; with duplicate ids, later
   * entries are never returned.
   */
  public final String nameFor(byte paramByte)
  {
    int i = this.entries.size();
    for (byte b = 0; b < i; b = (byte)(b + 1)) {
      TerrainEntry localTerrainEntry = (TerrainEntry)this.entries.get(b);
      if (localTerrainEntry.id == paramByte)
        return localTerrainEntry.name;
    }
    return null;
  }

  public final boolean containsId(byte paramByte) {
    int i = this.entries.size();
    for (byte b = 0; b < i; b = (byte)(b + 1)) {
      if (((TerrainEntry)this.entries.get(b)).id == paramByte)
        return true;
    }
    return false;
  }
}

/*
 * Stores one PerkUser as JSON in the app's files directory, reads it back, and deletes it on
 * sign-out. All three calls resolve the same file through perkUserFile, which needs
 * PerkUtils.sApplication set; until then saving does nothing, loading returns null and deleting is
 * skipped.
 */
package com.evdavex.apptrailers.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the signed-in user as last fetched (getPerkUser) in a file of the app.
 */
public final class PerkFileManager {

  private static final String PERK_USER_FILE = "perk_user.json";

  private PerkFileManager() {
  }

  @Nullable
  private static File perkUserFile() {
    return PerkUtils.sApplication != null ? new File(PerkUtils.sApplication.getFilesDir(), PERK_USER_FILE) : null;
  }

  public static void savePerkUser(@NonNull PerkUser perkUser) {
    File file = perkUserFile();
    if (file == null) {
      return;
    }
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(new Gson().toJson(perkUser).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      // A failed write can leave a partial file; deleting it makes the next load find no file and
      // return null instead of parsing truncated JSON.
      file.delete();
    }
  }

  /**
   * @return The user last saved, or null if none was (or after sign-out).
   */
  @Nullable
  public static PerkUser loadPerkUser() {
    File file = perkUserFile();
    if (file == null || !file.exists()) {
      return null;
    }
    try (InputStream in = new FileInputStream(file)) {
      // Sized from the file length, which caps the read; read may return fewer bytes than asked,
      // hence the loop.
      byte[] data = new byte[(int) file.length()];
      int read = 0;
      while (read < data.length) {
        int n = in.read(data, read, data.length - read);
        if (n < 0) {
          // Stops early if the file ends before its recorded length, and only the bytes actually
          // read are decoded below.
          break;
        }
        read += n;
      }
      return new Gson().fromJson(new String(data, 0, read, StandardCharsets.UTF_8), PerkUser.class);
    } catch (IOException | JsonParseException e) {
      return null;
    }
  }

  public static void deletePerkUser() {
    File file = perkUserFile();
    if (file != null) {
      file.delete();
    }
  }
}

/*
 * Bound service that hands the IRemoteService stub to clients so they can read native heap usage,
 * switch on a logging preference, and copy the app's databases to external storage. Every export
 * copies each existing .db file into a per-package folder and then the named database. isWithin
 * checks only the named file and its target, not the files in that loop. Stub methods called from
 * another process run on Binder threads.
 */
package com.dorvivia.server;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MemoryInfoService extends Service {

	/**
	 * One stub instance serves every bound client.
	 */
	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		public void enableLogDB() {
			// Mode 0 keeps the preference file private, and commit writes it before returning.
			MemoryInfoService.this.getSharedPreferences("PGPrefFile", 0).edit().putInt("loglevel", 1).commit();
		}

		// Copies the app's .db files and the requested database to external storage as .sqlite files.
		public String exportDatabseToSdcard(String dbFileName) {
			try {
				String targetFileName;
				File sd = Environment.getExternalStorageDirectory();
				File data = Environment.getDataDirectory();
				// Dots become underscores, so "com.dorvivia.server" gives the folder
				// "com_dorvivia_server".
				String lgmDirPath = MemoryInfoService.this.getApplication().getPackageName().replace(".", "_");
				File LGMDir = new File(sd + "/" + lgmDirPath);
				if (!(LGMDir.exists() && LGMDir.isDirectory())) {
					LGMDir.mkdirs();
				}
				File targetDB;
				// When external storage is not writable, nothing is copied and the method falls
				// through to return null.
				if (sd.canWrite()) {
					File requestedDBFile;
					File dbDir = new File(data, "/data/" + MemoryInfoService.this.getPackageName() + "/databases");
					if (dbDir.isDirectory()) {
						for (int i = 0; i < dbDir.list().length; i++) {
							String dbName = dbDir.list()[i];
							if (dbName.endsWith(".db")) {
								String dbPath = "/data/" + MemoryInfoService.this.getPackageName() + "/databases/" + dbName;
								requestedDBFile = new File(data, dbPath);
								targetFileName = dbName;
								if (dbName.contains(".db")) {
									// Removes every ".db" occurrence, so "app.db" is copied to
									// "app.sqlite".
									targetFileName = dbName.replace(".db", "");
								}

								targetDB = new File(LGMDir, targetFileName + ".sqlite");
								if (requestedDBFile.exists()) {
									// Both channels are closed even when the copy fails.
									try (FileChannel src = new FileInputStream(requestedDBFile).getChannel();
											FileChannel dst = new FileOutputStream(targetDB).getChannel()) {
										dst.transferFrom(src, 0, src.size());
									}
								}
							}
						}
					}

					targetFileName = dbFileName;
					String requestedDBFilePath = "/data/" + MemoryInfoService.this.getPackageName() + "/databases/" + dbFileName;
					requestedDBFile = new File(data, requestedDBFilePath);
					// "notes" and "notes.sqlite" both map to the target "notes.sqlite".
					if (dbFileName.contains(".sqlite")) {
						targetFileName = targetFileName.replace(".sqlite", "");
					}

					targetDB = new File(LGMDir, targetFileName + ".sqlite");
					// Canonical paths resolve "..", so a name like "../x" that points outside
					// either directory returns null before any copy.
					if (!isWithin(dbDir, requestedDBFile) || !isWithin(LGMDir, targetDB)) {
						return null;
					}
					if (requestedDBFile.exists()) {
						try (FileChannel src = new FileInputStream(requestedDBFile).getChannel();
								FileChannel dst = new FileOutputStream(targetDB).getChannel()) {
							dst.transferFrom(src, 0, src.size());
						}
					}
					// The path is returned even when the source did not exist and nothing was
					// copied.
					return targetDB.getAbsolutePath();
				}
			} catch (Exception e) {
				// Any failure, including IOException from isWithin or a copy, is logged and ends
				// in null.
				e.printStackTrace();
			}
			return null;
		}

		public double getMemoryUsage() throws RemoteException {
			// Divides bytes by 1048576 to get megabytes, so 3145728 bytes returns 3.0.
			return new Double(Debug.getNativeHeapAllocatedSize()) / new Double(1048576.0d);
		}
	};

	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}

	private static boolean isWithin(File base, File file) throws IOException {
		// Adding the separator stops "/a/db" from matching "/a/dbx/f", and it also means the base
		// itself does not count as within.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
}

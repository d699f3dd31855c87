/*
 * Runs as an IntentService that, on its worker thread, loads a playlist from a file, expands the
 * current playlist with tracks from four string-array resources, or saves it, then reports the
 * outcome through local broadcasts. Each step sets a status that is kept in a field and written to
 * private SharedPreferences, so other components can poll it through readStatus and the is...
 * helpers. The static currentPlaylist is shared across requests and service instances: the loaded
 * and expanded broadcasts replace it, while expand and save read it. Cancel is handled in
 * onStartCommand on the calling thread, so it can flag a running loader or expander before the
 * queued intent ever reaches onHandleIntent.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

// відповідає за завантаження/збереження/розгортання своїх плейлистів

public class Audioplayer_1597102793_7a20224367_PlaylistManager extends IntentService {


	// постійні дані
	private static final String EXTRA_PREFIX = "com.example.lguminangtrbruoffln.PlaylistManager.";
	/**
	 * Actions and broadcasts use this prefix, while extras use EXTRA_PREFIX, so a receiver matching
	 * getPrefix() matches action names but never extra keys.
	 */
	private static final String ACTION_PREFIX = "com.example.lguminangtrbruoffln.Audioplayer_1597102793_7a20224367.PlaylistManager.";

	// дії
	private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	/**
	 * Read only by onHandleIntent; this class has no factory for it, so callers must build the
	 * intent and its extras themselves.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
							static final  String
	ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
							static final  String
	ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// додаткові дані
	static final  String EXTRA_FILES_RES_ID        = EXTRA_PREFIX + "extra.FILES_RES_ID";
	  static final  String EXTRA_TITLES_RES_ID       = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	  static final  String EXTRA_DESCRIPTIONS_RES_ID= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	  static final  String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final  String EXTRA_FILENAME            = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Combined in onHandleIntent with a check that EXTRA_FILENAME is not empty; a missing (null)
	 * name still passes that check and reaches save(), which then reports ERROR_SAVING.
	 */
	static final  String EXTRA_SAVE_AFTER_EXPANDING= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * When the extra is absent, LOAD uses 1000*60*60*24 = 86,400,000 ms, one day; createLoadIntent
	 * always puts 0, which turns the age check off.
	 */
	private static final  String EXTRA_MAX_AGE_MILLISECS   = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	// широкомовні повідомлення
	public static final  String
	BROADCAST_ACTION_PLAYLIST_LOADED   = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when load() returns null without a cancel; EXTRA_STATUS tells STALE, NOT_FOUND and
	 * ERROR_LOADING apart.
	 */
	public static final  String
	BROADCAST_ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final  String
	BROADCAST_ACTION_PLAYLIST_SAVED    = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final  String
	BROADCAST_ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_STATUS plus EXTRA_FILENAME and EXTRA_PLAYLIST_ID, each only when it is not
	 * null.
	 */
	public static final  String
	BROADCAST_ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// додаткові дані для широкомовних повідомлень
	public static final  String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
													public static final  String
	EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	// ім'я налаштувань і ключ, під яким зберігається статус сервісу
	private static final String SYSTEM_SP_NAME = "com.example.lguminangtrbruoffln.Audioplayer_1597102793_7a20224367.PlaylistManager";
	/**
	 * Holds PlaylistStatus.name(); readStatus turns it back with valueOf, so renaming an enum
	 * constant breaks reading values stored earlier.
	 */
	private static final String STATUS         =               "STATUS";

	// поточний плейлист, спільний для всіх запитів
					@SuppressWarnings("WeakerAccess")
	static
	private Playlist currentPlaylist;

	// локальний широкомовний менеджер
	private LocalBroadcastManager
	bcm;

	/**
	 * Replaced on every load and every save; volatile so the main thread, in onStartCommand and
	 * onDestroy, sees the one the worker thread built last.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * In-memory copy of the persisted status; the not-loaded and error broadcasts read it for
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// true після ACTION_CANCEL
	private volatile boolean cancelled;

	////////////      ===================================================
	// лоад інтент   ===================================================
	////////////      ===================================================


	static Intent createLoadIntent(Context c, String filename) {
		// An explicit intent aimed at this service; its action selects the LOAD branch.
		Intent intent = new Intent (ACTION_LOAD, null, c, Audioplayer_1597102793_7a20224367_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 — без обмеження віку
		return intent;
	}


	public   Audioplayer_1597102793_7a20224367_PlaylistManager() {
		// The name passed to IntentService becomes the name of its worker thread.
		super(Audioplayer_1597102793_7a20224367_PlaylistManager.class.getSimpleName());
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through this manager, so they stay inside the app process.
		bcm = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// While SAVING the loader field holds the writer built by save(), so it is left alone; in
		// any other state a started or running loader is flagged CANCELLED.
		if (status != PlaylistStatus.SAVING &&
			loader != null &&
			(loader.isStarted() || loader.isRunning())
		) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // скасувати його
		}
		if (expander != null &&
			(expander.isStarted() || expander.isRunning())
		) {
			expander.cancel();
		}

		super.onDestroy();
	}


    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final	 String action = intent.getAction();
			if		(ACTION_LOAD  .equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);

				// A null or empty name never reaches load(); broadcastError then leaves out the
				// file name when it is null.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = load(filename, maxAgeMilliseconds);

					// A cancel that arrived during load, through the service flag or the loader's
					// own state, turns even a non-null result into CANCELLED_LOADING.
					if (cancelled || (
						(loader != null && loader.isCancelled()) ||
						(expander!=null && expander.isCancelled())) ) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// null here means load() set STALE, NOT_FOUND or ERROR_LOADING, or a
						// failed read left the status at LOADING.
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							broadcastPlaylistNotLoaded(filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND .equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Taken once so a later setCurrentPlaylist cannot change the source in the middle
				// of this request.
				Playlist src = currentPlaylist;

				if (src != null) {
					// Kept for error broadcasts, which report the id of the source playlist.
					final String orig_playlist_id = src.id;

					int filesResId       = 0;
					int titlesResId      = 0;
					int descriptionsResId= 0;
					int trackTypesResId  = 0;
					String filename      = null;
					boolean save_after   = false;

					filesResId       = intent.getIntExtra    (EXTRA_FILES_RES_ID         , 0);
					titlesResId      = intent.getIntExtra    (EXTRA_TITLES_RES_ID        , 0);
					descriptionsResId= intent.getIntExtra    (EXTRA_DESCRIPTIONS_RES_ID  , 0);
					trackTypesResId  = intent.getIntExtra    (EXTRA_TRACK_TYPES_RES_ID   , 0);
					filename         = intent.getStringExtra (EXTRA_FILENAME             );
					save_after       = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
											&& !"".equals(filename);

					Playlist playlist = null;
					// A cancel seen before work starts ends the request at once, without building
					// an expander.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, src.id);
						return;
					} else {
						if (src != null) {
							final Resources system_resources = getResources();
							if (system_resources != null) {

								// The new playlist keeps the source id and title; author,
								// language, genre and artwork are copied below, and the tracks
								// come from the four resource arrays.
								expander = new Playlist.PlaylistExpander(src.id, src.title);
								if (expander != null) {

									final String[] files               = system_resources.getStringArray(filesResId);
									final String[] titles              = system_resources.getStringArray(titlesResId);
									final String[] descriptions        = system_resources.getStringArray(descriptionsResId);
									final String[] track_types         = system_resources.getStringArray(trackTypesResId);

									expander.author     = src.author;
									expander.language   = src.language;
									expander.genre   = src.genre;
									expander.artwork    = src.artwork;
									playlist = expander.expand(files, titles, descriptions, track_types).build();
								}

							}
						}
					}

					// A cancel during expand() makes the expander report cancelled, so any built
					// playlist is dropped and CANCELLED_EXPANDING is sent.
					if ( (expander==null || !expander.isCancelled()) ) {

						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Order: status, then AudioService with the expanded playlist, then the
							// broadcast that installs the new one, then the optional save.
							AudioService.onPlaylistExpanded(playlist);
							broadcastPlaylistExpanded(playlist);

							// save() runs after the broadcast, and its outcome overwrites EXPANDED
							// with SAVED or ERROR_SAVING.
							if (save_after) {
								save(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, orig_playlist_id);
						}

					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, orig_playlist_id);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE   .equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist; a null playlist or a null or empty name ends
				// in ERROR_SAVING.
				save(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL .equals(action)) {}
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			// Runs on the main thread when the intent arrives, before it is queued, so a load or
			// expand already running sees the flags. The CANCEL intent is still passed to super
			// and queued, and onHandleIntent does nothing with it.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader   != null) loader  .state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


			static
	void setCurrentPlaylist(Playlist p) {
				// Static, so the value stays for the whole process even after this service is
				// destroyed.
				currentPlaylist = p;
	}


	//////////////////////////////////////
	//     API                          //
	//////////////////////////////////////

					@SuppressWarnings("WeakerAccess")
	static PlaylistStatus readStatus(ContextWrapper c) {
		// UNKNOWN is returned when nothing has been stored yet.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp_status = c.getSharedPreferences(SYSTEM_SP_NAME,
			Context.MODE_PRIVATE);

		if (sp_status != null && sp_status.contains(STATUS)) {
			result = PlaylistStatus.valueOf(sp_status.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public
	static String getPrefix() {
		return ACTION_PREFIX;
	}


			static
	boolean isExpanding(ContextWrapper c) {
				// Reads the persisted value, not the field, so any component with a context can
				// ask; the value stays whatever was last written, even after the service stops.
				return readStatus(c) == PlaylistStatus.EXPANDING;
	}


				  static
	boolean isLoadingOrExpanding(ContextWrapper c) {
					final PlaylistStatus s = readStatus(c);
					return s==PlaylistStatus.LOADING ||
						   s==PlaylistStatus.EXPANDING;
	}


	        static
	boolean isSavingOrExpanding(ContextWrapper c) {
				final PlaylistStatus s = readStatus(c);
				return s==PlaylistStatus.SAVING ||
					   s==PlaylistStatus.EXPANDING;
	}

	static
	Playlist getCurrentPlaylist() {
				return currentPlaylist;
	}




	//////////////////////////////////////
	//        LOADER                    //
	//////////////////////////////////////



	/**
	 * завантаж. плейлист з файла
	 *
	 * @param filename - файл, з якого завантажується плейлист
	 * @param maxAgeMillis - найбільший допустимий вік плейлиста в мілісекундах;
	 *             0 - без обмеження
	 *
	 * @return завантажений плейлист або null
	 */
								private Playlist load           (String filename, long maxAgeMillis) {
								Playlist playlist = null;
								// Each load replaces the shared field, which lets onStartCommand
								// and onDestroy cancel this particular read.
								loader = new Playlist.PlaylistLoader();
								if   (loader != null) {
							try {
								// Taken before the read so the read's own duration does not count
								// towards the age.
								long now = System.currentTimeMillis();
								loader      .read(this, filename);

								// A cancelled or failed open returns null; a cancel leaves status
								// at LOADING, a failure sets ERROR_LOADING.
								if           (!loader.isCancelled() && !loader.hasFailed()) {
									// Example: timestamp 2,000 ms before now with maxAgeMillis
									// 1,000 gives age 2,000 > 1,000, so STALE and null; a
									// timestamp after now gives a negative age, also STALE.
									long age = now - loader.timestamp;
									if	(maxAgeMillis > 0 &&
										 ( age < 0 || age > maxAgeMillis)) {
										setStatus(PlaylistStatus.STALE);
									} else {
										playlist = loader.createPlaylist(this);
										setStatus(PlaylistStatus.FRESH);
										// AudioService is told before onHandleIntent broadcasts
										// the result and sets currentPlaylist.
										AudioService.onPlaylistLoaded(playlist);
									}
								} else if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
							} catch (FileNotFoundException e) {
								   // This catch must come before IOException, since
								   // FileNotFoundException is a subclass of it.
								   setStatus(PlaylistStatus.NOT_FOUND);
							} catch (IOException e) {
								e.printStackTrace();
								   setStatus(PlaylistStatus.ERROR_LOADING);
							}
								}

		return playlist;
	}


				private
				void save           (Playlist pls, String pls_filename) {

					if (pls != null && pls_filename != null && !"".equals(pls_filename)) {
						setStatus(PlaylistStatus.SAVING);
						// The loader field now wraps the playlist for writing; onDestroy checks
						// for SAVING so it does not flag this writer as cancelled.
						loader = new Playlist.PlaylistLoader(pls);
						if (loader == null) {
							return;
						}

		        		try {
														loader.write(this, pls_filename);
														setStatus(PlaylistStatus.SAVED);
														broadcastPlaylistSaved(pls_filename);
														// Returning here skips the error path below, which
														// is reached both on bad input and when write
														// throws.
														return;
		        		} catch (IOException e) {
								e.printStackTrace();
		        		}
					}
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(pls_filename, null);
			}




	///////////////////////////    =====================================
	// r/w                        =======================================
	//                ///////////    =====================================
				///////////


	private
	void setStatus(PlaylistStatus status) {
				this.status = status;
                // The field is set first, then the same value is written to preferences.
                saveStatus(STATUS, status);
	}


	private
	void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences sp_status = getSharedPreferences(SYSTEM_SP_NAME,
				Context.MODE_PRIVATE);

		if (sp_status != null) {
			SharedPreferences.Editor spe = sp_status.edit();
			if (spe != null) {
				spe.putString(name, status.name());
				// commit() writes synchronously on the worker thread, so readStatus sees the new
				// value as soon as setStatus returns.
				spe.commit();
			}
		}
	}



	////////////////////////////////////
	// broadcastPlaylistLoaded()      //
	// broadcastPlaylistNotLoaded()   //
	// broadcastPlaylistSaved()       //
	// broadcastPlaylistExpanded()    //
	// broadcastError()               //
	////////////////////////////////////


	private
	void broadcastPlaylistLoaded(String filename, Playlist playlist) {
				if (playlist != null) {

					final Intent intent = new Intent();
					intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
										// Set before the send; LocalBroadcastManager delivers
										// later on the main thread, so receivers calling
										// getCurrentPlaylist already get this playlist.
										setCurrentPlaylist(playlist);
					intent.putExtra(EXTRA_FILENAME, filename);
					intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					bcm.sendBroadcast(intent);
					}
				}


	private
	void broadcastPlaylistNotLoaded(String filename) {
			         final Intent intent = new Intent();
					intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
						       // The status set by load() at send time, e.g. STALE or NOT_FOUND.
						       intent.putExtra(EXTRA_STATUS, status .name());
							   intent.putExtra(EXTRA_FILENAME, filename);
					bcm.sendBroadcast(intent);
				}


	private
	void broadcastPlaylistSaved (String filename) {
			         final Intent intent = new Intent();
					intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
										 intent.putExtra(EXTRA_FILENAME, filename);
					bcm.sendBroadcast(intent);
				}


	private
	void broadcastPlaylistExpanded(Playlist playlist) {
				if (playlist != null) {
			         final Intent intent = new Intent();
					intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
										// As with the loaded broadcast, the playlist is installed
										// before receivers are told.
										setCurrentPlaylist(playlist);
										intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					bcm.sendBroadcast(intent);
			}
		}



	private
	void broadcastError(String filename, String playlist_id)  {
				      final Intent intent = new Intent();
						intent.setAction(BROADCAST_ACTION_ERROR);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Uses the status field as set just before the call, such as
						// CANCELLED_LOADING or ERROR_SAVING.
						intent.putExtra(EXTRA_STATUS, status  .name());
				        if (filename != null)
						    intent.putExtra(EXTRA_FILENAME, filename);
						if (playlist_id != null)
							intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
						bcm.sendBroadcast(intent);

			}

}

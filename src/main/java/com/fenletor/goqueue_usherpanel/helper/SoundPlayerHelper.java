/*
 * Announces queue numbers by playing short raw audio clips one after another, in a first-language
 * set (the s-files) and an English set (the e-files), and estimates how long such an announcement
 * lasts. A ticket string is split into a leading letter and a digit string; the letter picks a
 * clip from SOUND_FILE_A_F and the digits are turned into clip names by fixed rules. The
 * getSoundDuration family follows the same clip choices as the playSound family but sums clip
 * lengths and padding instead of playing. Each clip is played by a fresh inner player that blocks
 * the calling thread until a MediaPlayer callback flags the end. Two other methods set the device
 * stream volumes, either to maximum or scaled by the configured volume.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.PowerManager;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.messagequeue.sound.SoundPlayHelper;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;

import java.io.IOException;

/**
 * Holds no per-call state: the clip tables and delay constants are fixed, and each clip gets its
 * own player object, so one instance serves all callers.
 */
public class SoundPlayerHelper {
    static String TAG = "SoundPlayerHelper :: ";

    private static SoundPlayerHelper instance = null;

    /**
     * Lazily creates the single shared instance; the class-level lock keeps two concurrent first
     * calls from creating two.
     */
    public static synchronized SoundPlayerHelper getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new SoundPlayerHelper();
        }
        return instance;
    }

    /**
     * Indexed by digit value 0 to 9; index 10 holds the word for ten that the two-digit rule below
     * inserts.
     */
    static String[] SOUND_FILE_1_10 = {"s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10"};
    // indexed by letter - 'A'; letters without a sound file are empty
    static String[] SOUND_FILE_A_F = {"sa", "sb", "sc", "sd", "se", "sf", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "sx", "sy", "sz"};
    /**
     * Indexed by tens digit minus one, so a tens digit of 3 gives index 2, "e30".
     */
    static String[] EN_SOUND_FILE_10_90 = {"e10", "e20", "e30", "e40", "e50", "e60", "e70", "e80", "e90"};
    /**
     * Indexed directly by a value from 0 to 20, so 15 gives "e15".
     */
    static String[] EN_SOUND_FILE_0_20 = {"e0", "e1", "e2", "e3", "e4", "e5", "e6", "e7", "e8", "e9", "e10", "e11", "e12", "e13", "e14", "e15", "e16", "e17", "e18", "e19", "e20"};

    /**
     * Flag 0 changes each stream silently, with no volume panel shown and no feedback sound.
     */
    public void setSoundToMaximum(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF), 0);
    }

    // scale the stream volumes by the configured sound volume
    public void setSoundFromConfigSetting(Context context) {
        float vol = ConfigManager.getInstance(context).getSoundVolume();
        float default_max_sound_volume = ConfigManager.max_sound_volume;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Ratio of configured to maximum volume; with vol 5 and max 10 this is 0.5, and a stream
        // whose maximum is 15 is set to (int) 7.5 = 7, since the cast truncates.
        float val = vol / default_max_sound_volume;
        int musicVolume = (int) ((float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * val);
        Log.d(TAG, "sound vol = " + musicVolume);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * val), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) ((float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)) * val), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) ((float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) * val), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) ((float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) * val), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, (int) ((float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF)) * val), 0);
    }

    /**
     * Mirrors playSoundString(MainActivity, int, String): the "sdd" clip once, then times rounds
     * of both languages. The first character of queueno is the letter and the rest the digits, so
     * "A15" with times 2 counts sdd plus two rounds of the letter and 15 in each language.
     */
    public int getSoundStringDuration(MainActivity mainActivity, int times, String queueno) {
        int total = 0;
        total += getSoundDuration(mainActivity, "sdd");
        for (int i = 0; i < times; i++) {
            total += getSoundStringDuration(mainActivity, queueno.substring(0, 1), queueno.substring(1));
            total += getSoundStringDurationEN(mainActivity, queueno.substring(0, 1), queueno.substring(1));
        }
        return total;
    }

    /**
     * Padding in ms added per counted clip by the two duration estimators.
     */
    int STRING_DELAY = 500;
    /**
     * Padding in ms added to every single clip length by SoundtrackPlayer3.getSoundDuration.
     */
    int CHAR_DELAY = 100;

    /**
     * Picks the same English clips as playSoundStringEN and sums their lengths, then adds
     * STRING_DELAY per clip. For "A15" that is (sa + 100) + (e15 + 100) + 2 * 500.
     */
    public int getSoundStringDurationEN(MainActivity mainActivity, String sessionpkcode, String queueno) {
        int total = 0;
        int counter = 0;
        try {
            // Any exception from the letter lookup, such as a character outside A to Z or a clip
            // that fails to load, is swallowed, so that letter adds neither time nor padding.
            total += getSoundDuration(mainActivity, SOUND_FILE_A_F[sessionpkcode.charAt(0) - 'A']);
            counter++;
        } catch (Exception ex) {
        }
        // A non-digit string throws NumberFormatException here, which the caller receives.
        int sqno = Integer.parseInt(queueno);
        // Up to 20 is one word; above 20, two digits give the tens word and a nonzero unit ("37"
        // gives e30 and e7, "40" gives e40 alone), and three or more digits are read one by one
        // ("120" gives e1, e2, e0).
        if (sqno <= 20) {
            total += getSoundDuration(mainActivity, EN_SOUND_FILE_0_20[sqno]);
            counter++;
        } else if (sqno > 20) {
            if (queueno.length() == 2) {
                total += getSoundDuration(mainActivity, EN_SOUND_FILE_10_90[queueno.charAt(0) - '0' - 1]);
                counter++;
                if (queueno.charAt(1) - '0' > 0) {
                    total += getSoundDuration(mainActivity, EN_SOUND_FILE_0_20[queueno.charAt(1) - '0']);
                    counter++;
                }
            } else if (queueno.length() > 2) {
                for (int i = 0; i < queueno.length(); i++) {
                    total += getSoundDuration(mainActivity, EN_SOUND_FILE_0_20[queueno.charAt(i) - '0']);
                    counter++;
                }
            }
        }

        // delay for audio not play immediately
        total += (counter * STRING_DELAY);
        return total;
    }

    /**
     * Picks the same first-language clips as playSoundString(MainActivity, String, String),
     * summing lengths plus STRING_DELAY per clip. One digit gives one clip, more than two digits
     * are read digit by digit, and an empty digit string counts only the letter.
     */
    public int getSoundStringDuration(MainActivity mainActivity, String sessionpkcode, String queueno) {
        int total = 0;
        int counter = 0;
        try {
            total += getSoundDuration(mainActivity, SOUND_FILE_A_F[sessionpkcode.charAt(0) - 'A']);
            counter++;
        } catch (Exception ex) {
        }
        if (queueno.length() == 1) {
            total += getSoundDuration(mainActivity, SOUND_FILE_1_10[queueno.charAt(0) - '0']);
            counter++;
        } else if (queueno.length() == 2) {
            // The tens digit is spoken only from 2 up, then the ten word unless the tens digit is
            // zero, then the units unless zero: "15" gives s10 and s5, "20" gives s2 and s10, "37"
            // gives s3, s10 and s7, "05" gives s5.
            if (queueno.charAt(0) - '0' > 1) {
                total += getSoundDuration(mainActivity, SOUND_FILE_1_10[queueno.charAt(0) - '0']);
                counter++;
            }
            if (queueno.charAt(0) - '0' > 0) {
                total += getSoundDuration(mainActivity, SOUND_FILE_1_10[10]);
                counter++;
            }
            if (queueno.charAt(1) - '0' > 0) {
                total += getSoundDuration(mainActivity, SOUND_FILE_1_10[queueno.charAt(1) - '0']);
                counter++;
            }
        } else if (queueno.length() > 2) {
            for (int i = 0; i < queueno.length(); i++) {
                total += getSoundDuration(mainActivity, SOUND_FILE_1_10[queueno.charAt(i) - '0']);
                counter++;
            }
        }

        // delay for audio not play immediately
        total += (counter * STRING_DELAY);

        return total;
    }

    /**
     * Loads the clip into a throwaway SoundtrackPlayer3 only to read its length plus CHAR_DELAY,
     * then releases it, so each call creates and frees one MediaPlayer.
     */
    public int getSoundDuration(MainActivity mainActivity, String name) {
        SoundtrackPlayer3 player = new SoundtrackPlayer3();
        int time = player.getSoundDuration(mainActivity, name);
        player.destory();
        return time;
    }

    /**
     * Plays the "sdd" clip, then times rounds of the first-language and English readings of
     * queueno, blocking until the last clip ends. Any exception, such as a bad letter or digit
     * string, is logged and ends the rest of the sequence.
     */
    public void playSoundString(MainActivity mainActivity, int times, String queueno) {
        try {

            // play sdd
            playSound(mainActivity, "sdd");

            for (int i = 0; i < times; i++) {

                // Each clip's end is signalled through a MediaPlayer callback on its event looper,
                // so this chain must not run on the thread that services that looper.
                playSoundString(mainActivity, queueno.substring(0, 1), queueno.substring(1));
                playSoundStringEN(mainActivity, queueno.substring(0, 1), queueno.substring(1));

            }
        } catch (Exception ex) {
            Log.d(TAG, "Missing sound file");
        }
    }

    /**
     * Plays one clip chosen by a token: "sdd"; "c" plus a letter or digit ("cA" gives sa, "c7"
     * gives s7, "c10" gives s10); or "e" plus a letter or a number. Other prefixes play nothing.
     */
    public void playSoundString(MainActivity mainActivity, String file) {
        try {

            if ("sdd".equals(file)) {
                // play sdd
                playSound(mainActivity, "sdd");
            } else if (file.startsWith("c")) {

                if (!Character.isDigit(file.charAt(1))) {

                    playSound(mainActivity, SOUND_FILE_A_F[file.charAt(1) - 'A']);

                } else {
                    if (file.equals("c10")) {
                        playSound(mainActivity, SOUND_FILE_1_10[10]);
                    } else {
                        // Only the second character is read, so "c7" and "c75" both play s7.
                        playSound(mainActivity, SOUND_FILE_1_10[file.charAt(1) - '0']);
                    }
                }
            } else if (file.startsWith("e")) {

                if (!Character.isDigit(file.charAt(1))) {
                    playSound(mainActivity, SOUND_FILE_A_F[file.charAt(1) - 'A']);
                } else {
                    // Up to 20 plays that word; above 20 only the tens word from the second
                    // character is played, so "e37" gives e30.
                    int number = Integer.parseInt(file.substring(1));

                    if (number <= 20) {
                        playSound(mainActivity, EN_SOUND_FILE_0_20[number]);

                    } else {
                        playSound(mainActivity, EN_SOUND_FILE_10_90[file.charAt(1) - '0' - 1]);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "Missing sound file");
        }
    }

    /**
     * Plays the letter and then the same English clips as getSoundStringDurationEN selects, each
     * blocking until done. The letter lookup is outside any try here, so a bad letter throws to
     * the caller.
     */
    public void playSoundStringEN(MainActivity mainActivity, String sessionpkcode, String queueno) {
        final Object lock = new Object();

        playSound(mainActivity, SOUND_FILE_A_F[sessionpkcode.charAt(0) - 'A']);

        int sqno = Integer.parseInt(queueno);
        if (sqno <= 20) {
            playSound(mainActivity, EN_SOUND_FILE_0_20[sqno]);
        } else if (sqno > 20) {
            if (queueno.length() == 2) {
                playSound(mainActivity, EN_SOUND_FILE_10_90[queueno.charAt(0) - '0' - 1]);
                if (queueno.charAt(1) - '0' > 0) {
                    playSound(mainActivity, EN_SOUND_FILE_0_20[queueno.charAt(1) - '0']);
                }
            } else if (queueno.length() > 2) {
                for (int i = 0; i < queueno.length(); i++) {
                    playSound(mainActivity, EN_SOUND_FILE_0_20[queueno.charAt(i) - '0']);
                }
            }
        }

        // The lock is local and never notified, so this wait simply pauses about 500 ms after the
        // sequence as a gap before the next one.
        synchronized (lock) {

            try {
                Log.d(TAG, "before soundPlayingLatch.await");

                lock.wait(500);
                Log.d(TAG, "after soundPlayingLatch.await ");

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Plays the letter and then the first-language clips by the rule documented in
     * getSoundStringDuration, e.g. "A37" gives sa, s3, s10, s7, each blocking until done.
     */
    public void playSoundString(MainActivity mainActivity, String sessionpkcode, String queueno) {
        final Object lock = new Object();

        playSound(mainActivity, SOUND_FILE_A_F[sessionpkcode.charAt(0) - 'A']);

        if (queueno.length() == 1) {
            playSound(mainActivity, SOUND_FILE_1_10[queueno.charAt(0) - '0']);
        } else if (queueno.length() == 2) {

            if (queueno.charAt(0) - '0' > 1) {
                playSound(mainActivity, SOUND_FILE_1_10[queueno.charAt(0) - '0']);
            }

            if (queueno.charAt(0) - '0' > 0) {
                playSound(mainActivity, SOUND_FILE_1_10[10]);
            }

            if (queueno.charAt(1) - '0' > 0) {
                playSound(mainActivity, SOUND_FILE_1_10[queueno.charAt(1) - '0']);
            }
        } else if (queueno.length() > 2) {
            for (int i = 0; i < queueno.length(); i++) {
                playSound(mainActivity, SOUND_FILE_1_10[queueno.charAt(i) - '0']);
            }
        }

        // Local, never-notified lock: a fixed pause of about 500 ms after the sequence.
        synchronized (lock) {

            try {
                Log.d(TAG, "before soundPlayingLatch.await");

                lock.wait(500);
                Log.d(TAG, "after soundPlayingLatch.await ");

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * One new SoundtrackPlayer3 per clip; it returns only after the clip's completion or error
     * callback, and the player releases itself then.
     */
    public void playSound(MainActivity mainActivity, String name) {

        Log.d(TAG, "playSound : " + name);

        SoundtrackPlayer3 player = new SoundtrackPlayer3();
        player.playSound(mainActivity, name);

    }

    /**
     * Maps a clip name to a SoundPlayHelper sound ID by its position in the matching table and
     * plays that ID. Names only in the English tables find no match.
     */
    public void playSoundV2(MainActivity mainActivity, String name) {

        Log.d(TAG, "playSound 1 : " + name);

        //check if any match sound
        int toPlaySound = -1;

        // toPlaySound starts at -1 and only a positive ID is played, so an unknown name plays
        // nothing. A later table match overwrites an earlier one.
        if (name.equals("sdd")) {
            toPlaySound = SoundPlayHelper.SOUND_ID_MISC[0];
        }

        for (int i = 0; i < SOUND_FILE_1_10.length; i++) {
            if (name.equals(SOUND_FILE_1_10[i])) {
                toPlaySound = SoundPlayHelper.SOUND_ID_1_10[i];
            }
        }

        for (int j = 0; j < SOUND_FILE_A_F.length; j++) {
            if (name.equals(SOUND_FILE_A_F[j])) {
                toPlaySound = SoundPlayHelper.SOUND_ID_A_F[j];
            }
        }

        if (toPlaySound > 0) {
            SoundPlayHelper.getInstance(mainActivity).playSound(toPlaySound);
        }

    }

    /**
     * Plays one clip after preparing it asynchronously, polling volatile flags that the
     * MediaPlayer callbacks set. The flags only ever change from false to true, so each clip needs
     * a fresh instance.
     */
    public class SoundtrackPlayerAynscPrepare implements OnPreparedListener, OnCompletionListener, OnErrorListener {
        MediaPlayer mediaPlayer;
        final Object prepare_lock = new Object();
        final Object playing_lock = new Object();
        volatile boolean isFinishedPreparing = false;
        volatile boolean isPrepareSuccess = false;
        volatile boolean isFinishedPlaying = false;

        public void playSound(Activity activity, String name) {

            Log.d(TAG, "playSound : " + name);

            // getIdentifier looks up the clip by name among the app's raw resources.
            int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            AssetFileDescriptor afd = activity.getResources().openRawResourceFd(resId);

            if (afd == null)
                return;

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(activity.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            try {
                // Offset and length are needed because a raw resource is a slice of the packaged
                // file, not a file of its own.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } catch (Exception e) {
                Log.d(TAG, "mediaPlayer.setDataSource : " + e.toString());
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return;
            } finally {
                // Runs on both the success and the failure path; closing the descriptor after
                // setDataSource has returned leaves the player's data source usable.
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        Log.d(TAG, "afd.close() : " + e.toString());
                    }
                }
            }


            mediaPlayer.setLooping(false);
            // Returns at once; onPrepared or onError later sets isFinishedPreparing, which the
            // loop below polls.
            mediaPlayer.prepareAsync();

            // Wait until preparing has finished
            while (!isFinishedPreparing) {
                // Nobody notifies prepare_lock, so each wait is a 200 ms sleep between checks of
                // the flag.
                synchronized (prepare_lock) {
                    try {
                        Log.d(TAG, "before soundPrepareLatch.await");
                        prepare_lock.wait(200);
                        Log.d(TAG, "after soundPrepareLatch.await ");

                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }

            // Reached when onError ended the wait instead of onPrepared, so the clip is not
            // started.
            if (!isPrepareSuccess) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return;
            }

            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);

            // Wait for finished play
            while (!isFinishedPlaying) {
                // Polls every 200 ms until onCompletion or onError sets isFinishedPlaying.
                synchronized (playing_lock) {
                    try {
                        Log.d(TAG, "before soundPlayingLatch.await");
                        playing_lock.wait(200);
                        Log.d(TAG, "after soundPlayingLatch.await ");

                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }


        }

        /**
         * Both flags let playSound leave its prepare loop and go on to start playback.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            isFinishedPreparing = true;
            isPrepareSuccess = true;
        }

        /**
         * Frees the player and then sets the flag, so playSound returns only after release.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "soundPlayingLatch.countDown ");
            mediaPlayer.release();
            mediaPlayer = null;
            isFinishedPlaying = true;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.release();
            isFinishedPreparing = true;
            isFinishedPlaying = true;
            return false;
        }
    }

    /**
     * Plays one clip synchronously: MediaPlayer.create returns an already prepared player, so
     * playback starts at once and playSound polls isFinished every 100 ms. Also used to read clip
     * lengths without playing.
     */
    public class SoundtrackPlayer3 implements OnCompletionListener, OnErrorListener {
        MediaPlayer mediaPlayer;
        final Object lock = new Object();
        volatile boolean isFinished = false;

        public void playSound(Activity activity, String name) {

            Log.d(TAG, "playSound : " + name);

            int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            // MediaPlayer.create returns null if the clip cannot be loaded, and the next line then
            // throws NullPointerException to the caller.
            mediaPlayer = MediaPlayer.create(activity, resId);

            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setOnErrorListener(this);

            // Wait for finished play
            while (!isFinished) {
                // The lock is never notified; each wait is a 100 ms sleep before isFinished is
                // checked again.
                synchronized (lock) {
                    try {
                        Log.d(TAG, "before soundPlayingLatch.await");
                        lock.wait(100);
                        Log.d(TAG, "after soundPlayingLatch.await ");

                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }

        }

        /**
         * Leaves the loaded player open, so the caller must call destory afterwards. A 800 ms clip
         * returns 900.
         */
        public int getSoundDuration(Activity activity, String name) {

            int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            mediaPlayer = MediaPlayer.create(activity, resId);

            Log.d("DURATION", name + ": " + mediaPlayer.getDuration() + "ms");

            return mediaPlayer.getDuration() + CHAR_DELAY;

        }

        /**
         * Sets mediaPlayer to null, so it is valid once per loaded player; a second call throws
         * NullPointerException.
         */
        public void destory() {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        /**
         * Frees the player before raising isFinished, so playSound's loop ends with nothing left
         * open.
         */
        @Override
        public void onCompletion(MediaPlayer arg0) {
            Log.d(TAG, "soundPlayingLatch.countDown ");
            destory();
            isFinished = true;
        }

        /**
         * Returning false makes MediaPlayer also call onCompletion, which runs destory and sets
         * isFinished as well.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.release();
            isFinished = true;
            return false;
        }

    }

    /**
     * Plays one clip and blocks in an untimed wait on lock, which only the notifyAll in
     * onCompletion or onError ends.
     */
    public class SoundtrackPlayer implements OnCompletionListener, OnErrorListener {
        MediaPlayer mediaPlayer;
        final Object lock = new Object();
        volatile boolean isFinished = false;

        public void playSound(Activity activity, String name) {

            Log.d(TAG, "playSound : " + name);

            int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            mediaPlayer = MediaPlayer.create(activity, resId);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setOnErrorListener(this);

            synchronized (lock) {
                try {
                    Log.d(TAG, "before soundPlayingLatch.await");
                    // No timeout: the thread resumes only when a callback calls notifyAll on this
                    // same lock.
                    lock.wait();
                    Log.d(TAG, "after soundPlayingLatch.await ");
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer arg0) {
            // notify, so the blocking playSound does not wait forever
            Log.d(TAG, "soundPlayingLatch.countDown ");

            synchronized (lock) {
                try {
                    Log.d(TAG, "before soundPlayingLatch.await");
                    lock.notifyAll();
                    Log.d(TAG, "after soundPlayingLatch.await ");
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
            // Released after the waiter is woken; playSound does not touch mediaPlayer after
            // waking.
            mediaPlayer.release();
            mediaPlayer = null;

        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // notify, so the blocking playSound does not wait forever
            synchronized (lock) {
                try {
                    Log.d(TAG, "before soundPlayingLatch.await");
                    lock.notifyAll();
                    Log.d(TAG, "after soundPlayingLatch.await ");
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
            mp.release();

            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion, which would release the player a second time.
            return true;
        }

    }
}

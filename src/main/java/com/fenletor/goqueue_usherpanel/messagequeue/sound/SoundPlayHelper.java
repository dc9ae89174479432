package com.fenletor.goqueue_usherpanel.messagequeue.sound;

import android.media.SoundPool;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.MainActivity;

/**
 * Keeps the announcement clips loaded in one SoundPool. The SOUND_ID_* arrays hold the pool's
 * sound ids in the order of SoundPlayerHelper's name tables; they are filled by the first
 * getInstance and stay 0 for names without a clip.
 */
public class SoundPlayHelper {
    static String TAG = "SoundPlayHelper :: ";

    // same order as SoundPlayerHelper: "sdd"; digits with the ten word at 10; letters by letter - 'A'
    static String[] SOUND_FILE_MISC = {"sdd"};
    static String[] SOUND_FILE_1_10 = {"s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10"};
    static String[] SOUND_FILE_A_F = {"sa", "sb", "sc", "sd", "se", "sf", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "sx", "sy", "sz"};

    public static int[] SOUND_ID_MISC = new int[SOUND_FILE_MISC.length];
    public static int[] SOUND_ID_1_10 = new int[SOUND_FILE_1_10.length];
    public static int[] SOUND_ID_A_F = new int[SOUND_FILE_A_F.length];

    private static SoundPlayHelper instance = null;
    private SoundPool soundPool;

    public static synchronized SoundPlayHelper getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new SoundPlayHelper();
            instance.soundPool = new SoundPool.Builder().setMaxStreams(1).build();
            instance.load(mainActivity, SOUND_FILE_MISC, SOUND_ID_MISC);
            instance.load(mainActivity, SOUND_FILE_1_10, SOUND_ID_1_10);
            instance.load(mainActivity, SOUND_FILE_A_F, SOUND_ID_A_F);
        }
        return instance;
    }

    // loads each named raw clip; SoundPool ids start at 1
    private void load(MainActivity mainActivity, String[] names, int[] ids) {
        for (int i = 0; i < names.length; i++) {
            int resId = names[i].isEmpty() ? 0
                    : mainActivity.getResources().getIdentifier(names[i], "raw", mainActivity.getPackageName());
            ids[i] = resId == 0 ? 0 : soundPool.load(mainActivity, resId, 1);
        }
    }

    /**
     * Starts the clip once at full volume and returns without waiting for its end.
     */
    public void playSound(int soundId) {
        Log.d(TAG, "playSound : " + soundId);
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}

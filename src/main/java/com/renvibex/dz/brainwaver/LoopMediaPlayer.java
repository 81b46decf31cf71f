/*
 * Plays a raw resource in a gapless loop using two MediaPlayers held in static fields. The current
 * player plays while the next one is prepared from the same URI and chained with
 * setNextMediaPlayer. On completion, the finished player is released, the next one becomes
 * current, and a fresh next player is prepared, so the pair rotates on every loop. Because the
 * state is static, only one loop runs at a time; create stops any earlier loop before building a
 * new one. The volume is also kept statically, so later next players pick up the latest level.
 */
package com.renvibex.dz.brainwaver;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class LoopMediaPlayer {

    public static final String TAG = "LoopMediaPlayer";
    private Context mContext = null;
    private int mResId = 0;
    /**
     * Set once the current player has started; the next player's prepared listener checks it so
     * that chaining happens in whichever prepared callback runs second.
     */
    private static boolean mediaPlayerStarted;
    private int mCounter = 1;
    private static int volumeOutof100;

    private static MediaPlayer mCurrentPlayer;
    private static MediaPlayer mNextPlayer;

    private LoopMediaPlayer(Context context, int resId, int input_volumeOutof100) throws IOException {
        mContext = context;
        mResId = resId;
        volumeOutof100 = input_volumeOutof100;

        Log.w("mediaplayerDebug","1");

        Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resId);
        mCurrentPlayer = new MediaPlayer();
            // Chaining here covers the case where the next player finished preparing first;
            // otherwise the next player's own prepared listener chains it.
            mCurrentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                Log.w("mediaplayerDebug", "2");

                    mCurrentPlayer.start();

                    try {
                        mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
                    } catch (IllegalStateException e) {
                        Log.w("mediaplayerDebug", e);

                    }
                    try {
                        mCurrentPlayer.setOnCompletionListener(onCompletionListener);
                    } catch (IllegalStateException e) {
                        Log.w("mediaplayerDebug", e);

                    }
                    mediaPlayerStarted = true;

                }
            });

        mCurrentPlayer.setDataSource(mContext, uri);


        // Volume 0–100 is scaled to MediaPlayer's 0.0–1.0 range, so 50 becomes 0.5 on both
        // channels.
        mCurrentPlayer.setVolume((float) volumeOutof100/100,  (float) volumeOutof100/100);

        mCurrentPlayer.prepareAsync();

        // Returning false means MediaPlayer then calls the completion listener, which releases and
        // rotates the players.
        mCurrentPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w("mediaplayerDebugC","Error, " + Integer.toString(what) + ", " + Integer.toString(extra));
                return false;
            }
        });

        createNextMediaPlayer();
    }

    static public LoopMediaPlayer create(Context context, int resId, int input_volumeOutof100) throws IOException{
        // Releases the previous loop's static players before the constructor overwrites the
        // fields.
        stop();
        return new LoopMediaPlayer(context,resId,input_volumeOutof100);
    }

    private void createNextMediaPlayer() throws IOException{
        Log.w("mediaplayerDebug", "3");

        mNextPlayer = new MediaPlayer();

        mNextPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w("mediaplayerDebugN","Error, " + Integer.toString(what) + ", " + Integer.toString(extra));
                return false;
            }
        });

        Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + mResId);

        mNextPlayer.setDataSource(mContext, uri);

        mNextPlayer.setVolume((float) volumeOutof100/100,  (float) volumeOutof100/100);

        mNextPlayer.prepareAsync();

        // Chain the next player once it is ready, but only after the first one has started
        mNextPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // If the current player hasn't started yet, its own prepared listener does the
                // chaining instead.
                if (mediaPlayerStarted) {
                    Log.w("mediaplayerDebug", "35");
                    mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
                    mCurrentPlayer.setOnCompletionListener(onCompletionListener);
                }
            }
        });

    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.w("mediaplayerDebug", "4");
                    // The finished player is released; the next player is already playing through
                    // setNextMediaPlayer, so it becomes current.
                    mediaPlayer.release();

                    mCurrentPlayer = mNextPlayer;
                    try {
                        // The new next player chains itself in its prepared listener, since
                        // mediaPlayerStarted stays true while the loop runs.
                        createNextMediaPlayer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // mCounter starts at 1, so the first completion logs "Loop #2".
                    Log.d(TAG, String.format("Loop #%d", ++mCounter));

                }
            };

    /**
     * Errors, including a null player when no loop is running, are logged rather than thrown. If
     * either release throws, the fields after it keep their values.
     */
    public static void stop(){
        try {
            Log.w("mediaplayerDebug", "5");
            mCurrentPlayer.stop();
        }catch (Exception e){
            Log.w("mediaplayerDebug.stop",e);

        }

        try {
            mCurrentPlayer.release();
            mNextPlayer.release();
            mCurrentPlayer = null;
            // Resetting the flag keeps a new loop's next player from chaining before its current
            // player starts.
            mediaPlayerStarted = false;
            mNextPlayer = null;
        }catch (Exception e){
            Log.w(" mediaplayerDebug.reset",e);
        }

    }

     static public void setVolume(int input_volumeOutof100){
         // Each player is set in its own try, so a null or failed current player doesn't stop the
         // next player's update. The stored value, used when later next players are created,
         // changes only if at least one call succeeds.
         try {
             mCurrentPlayer.setVolume((float) input_volumeOutof100/100, (float) input_volumeOutof100/100);
             volumeOutof100 = input_volumeOutof100;
         }catch (Exception e){
             Log.w("exception",e);
         }
         try {
             mNextPlayer.setVolume((float) input_volumeOutof100 / 100, (float) input_volumeOutof100 / 100);
             volumeOutof100 = input_volumeOutof100;
         }catch (Exception e){
             Log.w("exception",e);
         }
}
}

/*
 * Plays one raw sound resource at a time through a singleton's single MediaPlayer. Each play stops
 * and releases the current player, then builds a fresh one from the resource and plays it at full
 * volume on the music stream. The one-argument form adds listeners that release the player when
 * playback ends or fails.
 */
package com.welletra.queueup.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welletra.queueup.base.MyApplication;

public class MediaPlayManager {
    private static class staticClassLazy {
        private static MediaPlayManager single = new MediaPlayManager();
    }
    public static MediaPlayManager getInstance() {
        return staticClassLazy.single;
    }
    private MediaPlayManager(){}

    private MediaPlayer player;


    public boolean play(int resId){
        return play(resId, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // 当播放的时候遇到异常，就会执行这个方法
                stop();
                // Returning false makes MediaPlayer also call the completion listener.
                return false;
            }
        });
    }

    public boolean play(int resId, MediaPlayer.OnCompletionListener onCompletionListener, MediaPlayer.OnErrorListener onErrorListener){
        // Stopping first leaves player null, so a new sound always replaces one that is still
        // playing.
        stop();
        try {
            if(null == player){
                player=new MediaPlayer();
                AssetFileDescriptor file = MyApplication.getInstants().getResources().openRawResourceFd(resId);
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                player.setVolume(1, 1);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();
                player.start();
                player.setOnCompletionListener(onCompletionListener);
                player.setOnErrorListener(onErrorListener);
                return true;
            }
        }catch (Exception e){
            // A failure while opening, preparing or starting releases the partly built player and
            // returns false.
            stop();
            return false;
        }
        return false;
    }

    public void stop(){
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player = null;
            }
        }
    }
}

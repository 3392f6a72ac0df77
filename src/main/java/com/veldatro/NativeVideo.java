package com.veldatro;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to display videos natively, actually draws over Unity on Native Layout
 */
public class NativeVideo  implements MediaPlayer.OnCompletionListener

{
	private static final String TAG = "NativeVideo";
	
	/**
	 * Unity game object that receives every callback sent through sendMessageToUnity.
	 */
	static String GAME_OBJECT_NAME = "ABDownloadManager";

	/**
	 * Set by show and showText and cast to Activity for all UI work. Until one of them has run,
	 * hide, pause and resume touch no views.
	 */
	Context m_context = null;
	
	/**
	 * If the native Unity bridge is not linked yet, one retry runs 20000 ms later on its own timer
	 * thread. Any other failure is only logged.
	 */
	public static void sendMessageToUnity(final String methodName,final String methodArgument)
	{
		try {
			UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, methodArgument);
		} catch (UnsatisfiedLinkError err) {
			// Unity is not ready yet, retry once after a delay
			final Timer sendMessageTimer = new Timer("unitysendmessage");
			sendMessageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, methodArgument);
					} catch (UnsatisfiedLinkError err) {
						Log.w(TAG, "Could not notify Unity for " + methodName + " event as gameobject is not yet active");
					} catch (Exception ex) {
						Log.w(TAG, "Could not notify Unity for " + methodName + " event");
					} finally {
						// Cancels both the task and its timer, so the timer thread ends after the
						// single retry.
						cancel();
						sendMessageTimer.cancel();
					}
				}

			}, 20000);
		} catch (Exception ex) {
			Log.w(TAG, "Could not notify Unity for " + methodName + " event");
		}
	}
	
	
	RelativeLayout mVideoLayout = null;
	
	VideoView mVideoView = null;
	
	/**
	 * Playback position in milliseconds saved by pause. A value of 0 makes resume start from the
	 * beginning instead of seeking.
	 */
	int videoPosition = 0;
	
	Boolean m_loopVideo = false;
	
	String name = "";

	/**
	 * Hides the current video playing.
	 *
	 * @param c The application's environment.
	 */
	void hide(Context c) 
	{
		// The position is reset first, so a later resume restarts the clip. VideoFinished is sent
		// to Unity even when nothing was playing.
		videoPosition = 0;
		
		Log.v("NativeUnity","####  Video Pause");
		
		if (m_context != null) 
		{
			((Activity) m_context).runOnUiThread(new Runnable() 
			{
				public void run() 
				{										
					// The view is suspended and hidden only while it is playing.
					if (mVideoView != null && mVideoView.isPlaying()) {							
						
						mVideoView.suspend();
						
						mVideoView.setVisibility(View.INVISIBLE);
						
						mVideoLayout.setVisibility(View.INVISIBLE);
					}
				}
			});
			
		}
		
		// notify unity
		sendMessageToUnity("VideoFinished", "");
	}
	 //this is called when video completes
	 public void onCompletion(MediaPlayer player) 
	 {
		 // Mirrors hide: hides the views, resets the position and reports the same VideoFinished
		 // event.
		 Log.v("NativeUnity","####  Video finished");
		 
		 mVideoView.setVisibility(View.INVISIBLE);
		 
		 mVideoLayout.setVisibility(View.INVISIBLE);
		 
		 videoPosition = 0;

		 sendMessageToUnity("VideoFinished", "");
	   } 
	
	/**
	 * Pause the current video
	 *
	 * @param c The application's environment.
	 */
	void pause(Context c) {
		Log.v("NativeUnity", "####  Video Pause ");

		
		if (m_context != null) 
		{
			((Activity) m_context).runOnUiThread(new Runnable() 
			{
				public void run() 
				{										
					if(mVideoView!=null)
					{
						Log.v("NativeUnity", "####  Video can Pause " + mVideoView.canPause() );
						
						// The position is read before suspend() releases the player, so resume can
						// seek back to it.
						videoPosition = mVideoView.getCurrentPosition();
						
						Log.v("NativeUnity", "####  Video Pause : " + videoPosition  );
						
						mVideoView.suspend();
					
						mVideoView.setVisibility(View.INVISIBLE);
						
						mVideoLayout.setVisibility(View.INVISIBLE);

																		
					}
					else
					{
						// With no view yet, the next resume starts from the beginning.
						videoPosition = 0;
					}
					
				}
			});
			
		}
	}

	/**
	 * Resume a paused video
	 *
	 * @param c The application's environment.
	 */
	void resume(Context c) 
	{
		Log.v("NativeUnity","####  Video Resume " + videoPosition);
		
		if (m_context != null) 
		{
			((Activity) m_context).runOnUiThread(new Runnable() 
			{
				public void run() 
				{										
					
					
					if(mVideoView!=null)
					{
						Log.v("NativeUnity", "####  Video Resume" );
						
						// A value of 0 covers both a fresh start and a hide. Otherwise the saved
						// position is restored.
						if (videoPosition == 0) 
						{
							
							mVideoView.setVisibility(View.VISIBLE);
							
							mVideoLayout.setVisibility(View.VISIBLE);
							
							// Places the video surface above its window so it draws over Unity.
							mVideoView.setZOrderOnTop(true);
							
							mVideoView.requestFocus();
							
							mVideoView.start(); 

							
							
						} 
						else 
						{	
							
							
							mVideoView.setVisibility(View.VISIBLE);
							
							mVideoLayout.setVisibility(View.VISIBLE);
							
							mVideoView.setZOrderOnTop(true);
							
							mVideoView.requestFocus();
							
							// The saved position is applied both before and after resume(), which
							// reopens the suspended player.
							mVideoView.seekTo(videoPosition);
							
							mVideoView.resume();
							
							mVideoView.seekTo(videoPosition);
							
						}
						
					}
					
					
				}
			});
			
		}
	}

	/**
	 * Displays the video with the passed name.
	 *
	 * @param c The application's environment.
	 * @param path The name of the raw video resource.
	 */
	void show(Context c,final String path) 
	{
		Log.v("NativeUnity","#### show");
		
		// Stores the Activity for all later calls. videoPlay runs on the UI thread because it
		// inflates and adds views.
		m_context = c;
		
		
		((Activity) m_context).runOnUiThread(new Runnable() 
		{
			public void run() 
			{	
				videoPlay(path);
			}
		});
	}
	
	/**
	 * Sets the texts shown with the video
	 *
	 * @param c The application's environment.
	 * @param text1 The text for the first text view.
	 * @param text2 The text for the second text view.
	 *
	 */
	void showText(Context c,final String text1,final String text2) 
	{
		Log.v("NativeUnity","#### show");
		
		m_context = c;
		
		((Activity) m_context).runOnUiThread(new Runnable() 
		{
			public void run() {
				
				// Text views are looked up by resource name at runtime. A missing id or view
				// leaves that text unchanged.
				View rootView = ((Activity) m_context).getWindow().getDecorView();
				
				int id = m_context.getResources().getIdentifier("videoText1", "id", m_context.getPackageName()); 
				
				int id2 = m_context.getResources().getIdentifier("videoText2", "id", m_context.getPackageName());
				
				TextView txt1 = (TextView)rootView.findViewById(id);
				
				if(txt1!=null)
				{
					txt1.setText(text1);
				}
				TextView txt2 = (TextView)rootView.findViewById(id2);
				
				if(txt2!=null)
				{
					txt2.setText(text2);

				}

				
				
			}
		});

	}
	
	
	/**
	 * Sets a video to be displayed and enables the video to show.
	 *
	 * @param Name The name of the raw video resource.
	 */
	public void videoPlay(String Name) 
	{
		name = Name;
		
		Log.v("NativeUnity","#### Showing Video");
	
		try 
		{
			
			// The first call inflates the videoplayer layout into the decor view and caches the
			// VideoView. Later calls reuse it and only change the source.
			if(mVideoView == null)
			{
				View rootView = ((Activity) m_context).getWindow().getDecorView();
			
				int id = m_context.getResources().getIdentifier("videoplayer", "layout", m_context.getPackageName()); 
				
				//Inflates the view as your own resource and then adds that to the root view 
				mVideoLayout = (RelativeLayout) LayoutInflater.from(m_context)
								.inflate(id, (ViewGroup) rootView, false); 
					
				((ViewGroup) rootView).addView(mVideoLayout);
			
			
				int rawVideofileID = m_context.getResources().getIdentifier("rgvideo", "raw", m_context.getPackageName());
			
				int videoViewID = m_context.getResources().getIdentifier("videoview", "id", m_context.getPackageName());
				
				mVideoView = (VideoView) ((Activity)m_context).findViewById(videoViewID);
			
				mVideoView.setOnCompletionListener(this);
			}
			
			Uri video = Uri.parse("android.resource://" + m_context.getPackageName() + "/raw/" + Name);
			
			// Keeps the video surface above other surface views in the window, such as the one
			// Unity renders into.
			mVideoView.setZOrderMediaOverlay(true);
			
			mVideoView.setVideoURI(video);

			
			mVideoView.requestFocus();
			
			mVideoView.start();
			
			videoPosition = 0;
			
		} catch (Exception e) 
		{
			// Failures such as a missing layout or view id are only printed. No message is sent to
			// Unity.
			e.printStackTrace();
			

		}
	
	}
}

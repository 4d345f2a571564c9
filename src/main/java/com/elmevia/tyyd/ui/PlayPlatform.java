/*
 * A playback panel inflated from a layout. After inflation, onFinishInflate finds its title, time,
 * seek bar and button views by id. It wires one shared click listener to the four text buttons,
 * one shared touch listener to the three image buttons, and a seek-bar listener, and each listener
 * is built with this panel. Callers store listeners through the three setters and drive the
 * display through the set methods. The playing flag written by setPlayerState decides which image
 * pressButton and releaseButton give the switch button.
 */
package com.elmevia.tyyd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevia.tyyd.db150519.R;

public final class PlayPlatform extends LinearLayout {//播放底板: 标题, 时间, 进度条, 按钮
	Button prevButton;
	Button playButton;
	Button stopButton;
	Button nextButton;
	ImageButton playPre;
	ImageButton playSwitch;
	ImageButton playNext;
	SeekBar seekBar;
	TextView titleText;
	TextView timeText;
	/**
	 * True only after setPlayerState(1). showButton reads it to choose between the pause and play
	 * images of playSwitch.
	 */
	boolean playing;

	/**
	 * These stay null until their setters run, and nothing in this class reads them.
	 */
	PlayControlListener controlListener;
	PlayTransportListener transportListener;
	SeekListener seekListener;

	public PlayPlatform(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// The child views exist only once inflation has finished, so the lookups happen here.
		// Calling any set method before this point hits null fields.
		super.onFinishInflate();
		prevButton = (Button) findViewById(R.id.prevButton);
		playButton = (Button) findViewById(R.id.playButton);
		stopButton = (Button) findViewById(R.id.stopButton);
		nextButton = (Button) findViewById(R.id.nextButton);
		playPre = (ImageButton) findViewById(R.id.playPre);
		playSwitch = (ImageButton) findViewById(R.id.playSwitch);
		playNext = (ImageButton) findViewById(R.id.playNext);
		seekBar = (SeekBar) findViewById(R.id.playSeekBar);
		titleText = (TextView) findViewById(R.id.playTitle);
		timeText = (TextView) findViewById(R.id.playTime);

		// One instance serves all four buttons, and each onClick receives the view that was
		// clicked.
		PlayClickListener clickListener = new PlayClickListener(this);
		prevButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		stopButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		PlayTouchListener touchListener = new PlayTouchListener(this);
		playPre.setOnTouchListener(touchListener);
		playSwitch.setOnTouchListener(touchListener);
		playNext.setOnTouchListener(touchListener);
		seekBar.setOnSeekBarChangeListener(new PlaySeekBarListener(this));
	}

	public final void setTransportListener(PlayTransportListener listener) {
		transportListener = listener;
	}

	public final void setSeekListener(SeekListener listener) {
		seekListener = listener;
	}

	public final void setControlListener(PlayControlListener listener) {
		controlListener = listener;
	}

	// 换章: 进度, 缓冲和时间从头开始
	public final void prepare() {
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		timeText.setText("");
	}

	// 进度条以章节的百分比计
	public final void setPlaybackPosition(int progress) {
		// SeekBar clamps the value to the range from 0 to its max.
		seekBar.setProgress(progress);
	}

	public final void setBufferProgress(int progress) {
		seekBar.setSecondaryProgress(progress);
	}

	public final void setTitle(String title) {
		titleText.setText(title);
	}

	public final void setTimeText(String text) {
		timeText.setText(text);
	}

	// 1: 正在播放 (按钮显示暂停), 其他: 暂停或停止 (按钮显示播放)
	public final void setPlayerState(int state) {
		// Any value other than 1 counts as not playing, so 0 and 2 both show the play label.
		playing = state == 1;
		playButton.setText(playing ? R.string.play_pause : R.string.play_play);
		// This redraws the switch button in its released image for the new state. For example,
		// after state 1 it shows the pause image.
		releaseButton(playSwitch);
	}

	// 底板按钮按下的样子
	final void pressButton(View v) {
		showButton(v, true);
	}

	// 底板按钮松开的样子
	final void releaseButton(View v) {
		showButton(v, false);
	}

	private void showButton(View v, boolean pressed) {
		// Views other than the three image buttons fall through every branch unchanged, so passing
		// playButton does nothing.
		if (v == playPre) {
			playPre.setImageResource(pressed ? R.drawable.play_pre_pressed : R.drawable.play_pre);
		} else if (v == playNext) {
			playNext.setImageResource(pressed ? R.drawable.play_next_pressed : R.drawable.play_next);
		} else if (v == playSwitch && playing) {
			playSwitch.setImageResource(pressed ? R.drawable.play_pause_pressed : R.drawable.play_pause);
		} else if (v == playSwitch) {
			playSwitch.setImageResource(pressed ? R.drawable.play_play_pressed : R.drawable.play_play);
		}
	}

	// 屏幕坐标 (x, y) 是否落在 v 上
	static boolean isPointInView(int x, int y, View v) {
		// The location holds the view's top-left corner on screen. The right and bottom edges are
		// exclusive: for a view at x 10 with width 100, x 109 is inside and x 110 is not.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return x >= location[0] && x < location[0] + v.getWidth()
				&& y >= location[1] && y < location[1] + v.getHeight();
	}
}

/*
 * Plays short sound cues. Each method passes one raw resource id, together with the context, to
 * the device info's playMedia; the device info and the context both come from the AppManager given
 * at construction. The methods keep no state of their own and differ only in the resource they
 * play. Adding a cue therefore means adding a raw file and one more method of the same shape.
 */
package app.scan2;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;

/**
 * 播放音效
 */
public final class SoundPlayer {
	
	/**
	 * Read on every call rather than cached, so the kit, device info and context are resolved at
	 * the moment of playback.
	 */
	public final AppManager appManager;
	
	/**
	 * Only stores the manager; nothing is loaded or played until a play method is called.
	 */
	public SoundPlayer(AppManager appManager) {
		this.appManager = appManager;
	}
	
	/**
	 * Uses the base_alert resource instead of a sound_-prefixed one, as playBeep does with
	 * base_beep.
	 */
	public void playAlert() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.base_alert);
	}
	
	public void playBeep() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.base_beep);
	}
	
	/**
	 * Whether a new playMedia call stops or overlaps a sound already playing is decided by the
	 * device info, not by this class.
	 */
	public void playBgYcs() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_bg_ycs);
	}
	
	public void playDf() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_df);
	}
	
	public void playDhCf() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_dh_cf);
	}
	
	public void playDispatchCall() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_dispatch_call);
	}
	
	public void playDispatchCalled() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_dispatch_called);
	}
	
	public void playDqYwyYqh() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_dq_ywy_yqh);
	}
	
	public void playFwDq() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_fw_dq);
	}
	
	public void playGgPjXx() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_gg_pj_xx);
	}
	
	public void playHdFk() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_hd_fk);
	}
	
	public void playKdPpBzc() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_kd_pp_bzc);
	}
	
	public void playKdPpWsq() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_kd_pp_wsq);
	}
	
	public void playLjTx() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_lj_tx);
	}
	
	public void playQksndsmDj() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_qksndsm_dj);
	}
	
	public void playQksndsmDphy() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_qksndsm_dphy);
	}
	
	public void playQksndsmPj() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_qksndsm_pj);
	}
	
	public void playQksndsmQs() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_qksndsm_qs);
	}
	
	public void playQksndsmWtj() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_qksndsm_wtj);
	}
	
	public void playQxzKdPp() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_qxz_kd_pp);
	}
	
	public void playShengxian() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_shengxian);
	}
	
	public void playSmCg() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_sm_cg);
	}
	
	public void playStay() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_stay);
	}
	
	public void playTj() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_tj);
	}
	
	public void playVip() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_vip);
	}
	
	/**
	 * Exceptions from playMedia reach the caller, because nothing in this class catches them.
	 */
	public void playYlbzQczzs() {
		appManager.getKit().getDeviceInfo().playMedia(appManager.getContext(), R.raw.sound_ylbz_qczzs);
	}

}

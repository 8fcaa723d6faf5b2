package com.pz.xingfutao.ui;

/**
 * Launcher entry of the "music" disguise (XFApplication.CONTEXT_MUSIC).
 */
public class MusicSplashActivity extends SplashActivity {
}

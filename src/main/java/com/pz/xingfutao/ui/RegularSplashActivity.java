package com.pz.xingfutao.ui;

/**
 * Launcher entry of the "regular" disguise (XFApplication.CONTEXT_REGULAR).
 */
public class RegularSplashActivity extends SplashActivity {
}

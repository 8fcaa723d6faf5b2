package com.pz.xingfutao.ui;

/**
 * Launcher entry of the "camera" disguise (XFApplication.CONTEXT_CAMERA).
 */
public class CameraSplashActivity extends SplashActivity {
}

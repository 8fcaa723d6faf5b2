package com.pz.xingfutao.ui;

/**
 * Launcher entry of the "shopping" disguise (XFApplication.CONTEXT_SHOPPING).
 */
public class ShoppingSplashActivity extends SplashActivity {
}

/*
 * Provides an Android activity that shows Flutter content, inheriting all its behavior from
 * FlutterActivity.
 */
package com.melvenor.dd.design

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()

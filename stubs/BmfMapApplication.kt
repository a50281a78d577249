// Stand-in for the map plug-in's application class (a renderer and map service, not rebuilt here).
package com.baidu.mapapi.base

import android.app.Application

open class BmfMapApplication : Application()

/*
 * Inherits all FileProvider behaviour unchanged under its own class name.
 */
package com.melvenor.dd.app.provider

import androidx.core.content.FileProvider

class DCustomProvider: FileProvider() {
}

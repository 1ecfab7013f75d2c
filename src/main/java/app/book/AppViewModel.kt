/*
 * An application-scoped Android view model that holds no state or methods of its own.
 */
package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class AppViewModel(application: Application) :
  AndroidViewModel(application)

package com.galvanix.accesscontrol;

import androidx.lifecycle.ViewModel;

/**
 * The state that the modules hosted by one activity share; each module's view model is bound to it.
 */
public class AppModuleViewModel extends ViewModel {
}

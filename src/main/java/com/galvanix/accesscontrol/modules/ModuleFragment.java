package com.galvanix.accesscontrol.modules;

import androidx.fragment.app.Fragment;

/**
 * The fragment that a module shows in MainActivity's container.
 */
public class ModuleFragment extends Fragment {
}

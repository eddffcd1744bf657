// Stand-in for the Egret Native engine's player interface: only the bridge callback the shell uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}

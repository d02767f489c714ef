// Stand-in for Unity's UnityPlayer (the engine, not served): only the type is used.
package com.unity3d.player;

public class UnityPlayer {
}

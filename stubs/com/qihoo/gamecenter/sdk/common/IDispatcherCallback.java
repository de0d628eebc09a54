// Stand-in for the game-center SDK's callback type (the SDK is not rebuilt).
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}

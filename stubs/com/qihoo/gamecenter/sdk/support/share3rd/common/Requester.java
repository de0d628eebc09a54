// Stand-in for the game-center SDK's request type (the SDK is not rebuilt).
package com.qihoo.gamecenter.sdk.support.share3rd.common;

public interface Requester {
    String request();
}

// Stand-in for the play168 SDK's manager (the SDK is not rebuilt): the listener type it calls.
package com.unalis.play168sdk.baseLib;

public class SdkManagr {
    public interface SDKListener {
        void didReceiveGameAccount(String ucbgameaccount);

        void didReceiveGameAccountFailWithError(String error);

        void checkSessionComplete(boolean ifSessionIsValid, boolean authenticationAvailable);
    }
}

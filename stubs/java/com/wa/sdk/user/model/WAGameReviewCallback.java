// Stand-in for the game SDK's core (no registry serves it): the game review's answers.
package com.wa.sdk.user.model;

public interface WAGameReviewCallback {
    void onError(int code, String message);

    void onReject();

    void onOpenAiHelp();

    void onReviewComplete();
}

// Stand-in for the game SDK's core (no registry serves it): the user center's result.
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public class WAShortUrlResult extends WAResult {
}

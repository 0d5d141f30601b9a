// Stand-in for the game SDK's core (no registry serves it): real-name certification (unused here).
package com.wa.sdk.user.model;

public class WACertificationInfo {
}

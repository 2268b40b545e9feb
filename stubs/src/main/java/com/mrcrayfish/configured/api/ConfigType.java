// Stand-in for the Configured mod's ConfigType: where a config applies.
package com.mrcrayfish.configured.api;

public enum ConfigType {
    UNIVERSAL
}

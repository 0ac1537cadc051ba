// Stand-in for the Start.io ad SDK's ad type (no registry here serves the SDK).
package com.startapp.sdk.adsbase

class Ad

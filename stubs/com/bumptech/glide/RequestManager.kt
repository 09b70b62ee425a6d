// Stands in for Glide's RequestManager, whose lock guards its request tracker.
package com.bumptech.glide

class RequestManager

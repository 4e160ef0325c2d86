package com.mirelix.player.strategy

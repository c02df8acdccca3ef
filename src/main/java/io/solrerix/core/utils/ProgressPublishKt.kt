package io.solrerix.core.utils

/*
 * Declares an empty class whose only member is its implicit no-argument constructor.
 */
package com.mirelix.data.api.models

class `AccountResponse$$ExternalSyntheticBackport0`

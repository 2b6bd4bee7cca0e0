package com.vk.shoppingcenter.fragment

/** One onboarding page: its picture, title, subtitle and the text of its Next button. */
class OnboardingPage(val image: Int, val title: Int, val subtitle: Int, val buttonText: Int)

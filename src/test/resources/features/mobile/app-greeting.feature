Feature: The app's greeting

  Scenario: User reads the greeting
    Then user verifies "${greetingText}" mobile element text value should be "Welcome to Rerun"

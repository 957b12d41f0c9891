Feature: A greeting that differs

  Scenario: User expects another greeting
    Then user verifies "${greetingText}" mobile element text value should be "Welcome to Rerun!"

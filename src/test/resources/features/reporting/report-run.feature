Feature: Stock report run

  @smoke @elastic.run.qa-bot
  Scenario: Totals add up
    When user compares actual "12 items" and expected "12" data

  Scenario: Names match
    When user compares actual "Rice 5kg" and expected "Rice" data

  Scenario: Stock is counted
    When user compares actual "12 items" and expected "15" data
